/*
 * Reads the app's online parameters from a multi-process SharedPreferences file and turns them
 * into typed values, falling back to built-in defaults when a key is missing. Raw string getters
 * read the preferences on every call through fetchConfig. JSON-valued keys go through parsed(),
 * which parses once with Gson and keeps the result, null included, in a shared map until
 * clearCache() empties it. The spider rule defaults are put together once, at class load, from
 * small string builders. The nested LocalCache keeps boolean flags in a separate private
 * preferences file.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.domain.others.KeyWordFilter;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online parameters (kept by UmengFileUpdater in the ONLINE_STORE preferences) and their
 * parsed forms. Parsed values are cached until clearCache().
 */
public class RemoteConfig {
    public static final String ONLINE_STORE = "online_params";

    public static class ConfigKeys {
        public static final String versionUpdateKey = "version_update";
        public static final String pcsTokenKey = "pcs_token";
        public static final String sectionNamesKey = "section_names";
        public static final String slideAdsKey = "slide_ads";
        public static final String notificationKey = "notification";
        public static final String keyWordFilterKey = "keyword_filter";
        public static final String bookCategoriesKey = "book_categories";
        public static final String gdtAppIdKey = "gdt_app_id";
        public static final String bannerPosIdKey = "gdt_banner_pos_id";
        public static final String interstitialPosIdKey = "gdt_interstitial_pos_id";
        public static final String nativePosIdsKey = "gdt_native_pos_ids";
        public static final String adRewardMaxKey = "ad_reward_max";
        // spider rules
        public static final String propertyFileKey = "spider_property_file";
        public static final String methodFileKey = "spider_method_file";
        public static final String charsetKey = "spider_charset";
    }

    // ---- Spider rule defaults ----
    // Written for the plain HTML of the local site stand-in (stubs/server/site.py); single-quoted
    // JSON, which Gson reads leniently. Each rule: output name, value format, the page region
    // (limitStart..limitEnd), the value's start/end tags and the search direction.
    private static String str(String id, String start, String end) {
        // Builds one single-value rule fragment; e.g. str("name", "<b>", "</b>") yields
        // 'name':{'name':'name','startTag':'<b>','endTag':'</b>','direction':'forward'}, followed
        // by a comma.
        return "'" + id + "':{'name':'" + id + "','startTag':'" + start + "','endTag':'" + end
                + "','direction':'forward'},";
    }

    /**
     * Builds a list rule: limitStart/limitEnd bound the region, startTag/endTag bound each item,
     * and format names the fields of an item; like str() it ends in a comma.
     */
    private static String list(String id, String format, String from, String to, String item, String itemEnd) {
        return "'" + id + "':{'name':'" + id + "','format':'" + format + "','limitStart':'" + from
                + "','limitEnd':'" + to + "','startTag':'" + item + "','endTag':'" + itemEnd + "'},";
    }

    /**
     * Field set of one book, reused as the item format of every book list and of the single "book"
     * rule.
     */
    private static final String BOOK = "{detailUrl,imgUrl,name,author,speaker,category,status,date,profile,rank,hot}";

    /**
     * E.g. books("new_books", "new") gives a list of BOOK items in <li>..</li> between <!--new-->
     * and <!--/new-->.
     */
    private static String books(String id, String mark) {
        return list(id, "[" + BOOK + "]", "<!--" + mark + "-->", "<!--/" + mark + "-->", "<li>", "</li>");
    }

    /**
     * Every fragment ends in a comma, so replaceFirst(",$", "}") turns the last comma into the
     * closing brace; a new fragment needs no separator handling. search_books and
     * category_book_list share the "list" marker.
     */
    static String DEFAULT_PROPERTY_FILE = ("{"
            + str("detailUrl", "<a href=", ">") + str("url", "<a href=", ">")
            + str("imgUrl", "<img src=", ">") + str("imgUri", "<img src=", ">") + str("name", "<b>", "</b>")
            + str("author", "<i>", "</i>") + str("speaker", "<s>", "</s>") + str("category", "<u>", "</u>")
            + str("status", "<em>", "</em>") + str("date", "<q>", "</q>") + str("profile", "<dfn>", "</dfn>")
            + str("rank", "<var>", "</var>") + str("hot", "<kbd>", "</kbd>")
            + books("week_recommend_books", "week")
            + list("categories", "[{url,imgUri,name}]", "<!--cats-->", "<!--/cats-->", "<li>", "</li>")
            + list("category_recommends", "[{category_name,category_books}]", "<!--recs-->", "<!--/recs-->", "<div>", "</div>")
            + str("category_name", "<h3>", "</h3>")
            + list("category_books", "[" + BOOK + "]", "<ul>", "</ul>", "<li>", "</li>")
            + books("today_hot_books", "hot") + books("new_books", "new") + books("month_top_books", "top")
            + books("category_book_list", "list") + str("category_next_page", "<a class=next href=", ">")
            + books("search_books", "list") + str("search_next_page", "<a class=next href=", ">")
            + list("book", BOOK, "<!--info-->", "<!--/info-->", "<li>", "</li>")
            + str("book_profile", "<p class=intro>", "</p>")
            + books("relative_books", "rel") + books("same_type_books", "same")
            + list("chapters", "[{detailUrl,name}]", "<!--chapters-->", "<!--/chapters-->", "<li>", "</li>")
            + str("play_url", "<audio controls src=", ">")).replaceFirst(",$", "}");
    /**
     * Maps each page kind to the rule names it extracts; every name listed here is a key of
     * DEFAULT_PROPERTY_FILE, e.g. chapter_detail uses play_url only.
     */
    static String DEFAULT_METHOD_FILE = "{'home_page':['week_recommend_books','categories','category_recommends'],"
            + "'rank_list':['today_hot_books','new_books','month_top_books'],"
            + "'category_list':['category_book_list','category_next_page'],"
            + "'search_list':['search_books','search_next_page'],"
            + "'book_detail':['book','book_profile','relative_books','same_type_books'],"
            + "'chapter_list':['chapters'],'chapter_detail':['play_url']}";
    /**
     * Charset returned by getSpiderUrlCharset when no online value is stored.
     */
    static String DEFAULT_CHARSET = "gb2312";
    /**
     * Name and id pairs; getBookCategories turns each id into list page and cover paths when no
     * online categories exist.
     */
    private static final String[][] DEFAULT_CATEGORIES = {{"玄幻奇幻", "1"}, {"武侠小说", "2"}, {"历史军事", "3"}, {"评书大全", "4"}};
    // ---- end of spider rule defaults ----

    static final String[] DEFAULT_SECTION_NAMES = {"今日热门", "最新上架", "本月排行"};

    /**
     * Parsed values keyed by parameter name, guarded by its own monitor and emptied only by
     * clearCache().
     */
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    public static class Notification {
        @Expose
        private String message;

        public Notification(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Raw online parameter, or def when it is absent. context and store may be null for the app
     * and ONLINE_STORE.
     */
    @SuppressWarnings("deprecation")
    public static String fetchConfig(String key, String def, Context context, String store) {
        // SharedPreferences.getString returns def only when the key is missing; a stored empty
        // string comes back empty, which parsed() then treats as absent.
        if (context == null) context = MyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(store == null ? ONLINE_STORE : store,
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, def);
    }

    private static String param(String key, String def) {
        return fetchConfig(key, def, null, null);
    }

    /**
     * Needed after the stored parameters change so that parsed values are read again; the raw
     * getters read the preferences each time and need no clearing.
     */
    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parsed(String key, java.lang.reflect.Type type) {
        synchronized (cache) {
            // containsKey rather than a null check, so a missing key caches null and is not
            // re-read and re-parsed on every call.
            if (cache.containsKey(key)) return (T) cache.get(key);
        }
        String json = param(key, "");
        // Empty or missing JSON yields null without calling Gson.
        T value = StringUtils.isEmpty(json) ? null : GsonProvider.getInstance().<T>fromJsonType(json, type);
        synchronized (cache) {
            cache.put(key, value);
        }
        return value;
    }

    public static VersionUpdate getVersionUpdate() {
        return parsed(ConfigKeys.versionUpdateKey, VersionUpdate.class);
    }

    public static String getBaiduPcsToken() {
        return param(ConfigKeys.pcsTokenKey, "");
    }

    public static String getSpiderPropertyFile() {
        return param(ConfigKeys.propertyFileKey, DEFAULT_PROPERTY_FILE);
    }

    public static String getSpiderMethodFile() {
        return param(ConfigKeys.methodFileKey, DEFAULT_METHOD_FILE);
    }

    public static String getSpiderUrlCharset() {
        return param(ConfigKeys.charsetKey, DEFAULT_CHARSET);
    }

    /** The play address extracted from a chapter page, made absolute against the site. */
    public static String resolveDownloadUrl(String raw) {
        // A null address stays null.
        if (raw == null) return null;
        try {
            // Resolved by java.net.URL rules against the site base: "a/b.mp3" replaces the base's
            // last path segment, "/a/b.mp3" replaces the whole path, and an absolute URL takes the
            // place of the base.
            return new java.net.URL(new java.net.URL(AppConstants.ApiConstants.ApiDefaults.home56Url), raw.trim()).toString();
        } catch (java.net.MalformedURLException e) {
            // An unparsable value is returned unchanged, untrimmed.
            return raw;
        }
    }

    public static String[] getSectionNames() {
        String[] names = parsed(ConfigKeys.sectionNamesKey, String[].class);
        // No stored names, or fewer than three, fall back to the three defaults.
        return names != null && names.length >= 3 ? names : DEFAULT_SECTION_NAMES;
    }

    public static List<SlideShowView.SlideAds> getSlideAds() {
        return parsed(ConfigKeys.slideAdsKey, new TypeToken<List<SlideShowView.SlideAds>>() {
        }.getType());
    }

    public static Notification getNotification() {
        Notification n = parsed(ConfigKeys.notificationKey, Notification.class);
        // The fallback is built fresh on each call; a parsed object with a null message is still
        // cached, so it falls back every time.
        return n != null && n.getMessage() != null ? n : new Notification("暂无公告");
    }

    public static KeyWordFilter getKeyWordFilter() {
        return parsed(ConfigKeys.keyWordFilterKey, KeyWordFilter.class);
    }

    public static List<Category> getBookCategories() {
        List<Category> list = parsed(ConfigKeys.bookCategoriesKey, new TypeToken<List<Category>>() {
        }.getType());
        // A stored list wins over the defaults even when it is empty.
        if (list != null) return list;
        StringBuilder json = new StringBuilder("[");
        for (String[] c : DEFAULT_CATEGORIES) {
            String site = AppConstants.ApiConstants.ApiDefaults.HOST;
            // The comma goes in only once the builder holds more than "["; e.g. the pair with id
            // "2" gives url HOST/category/2_1.html and imgUri HOST/cover/c2.png.
            json.append(json.length() > 1 ? "," : "").append("{'name':'").append(c[0]).append("','url':'")
                    .append(site).append("/category/").append(c[1]).append("_1.html','imgUri':'")
                    .append(site).append("/cover/c").append(c[1]).append(".png'}");
        }
        // The default list never enters the cache, so it is rebuilt on every call.
        list = GsonProvider.getInstance().fromJsonType(json.append("]").toString(), new TypeToken<List<Category>>() {
        }.getType());
        // Callers always get a list, never null.
        return list != null ? list : new ArrayList<Category>();
    }

    /** Ad SDK ids. Empty by default: the ad stand-ins then deliver nothing. */
    public static String getGdtAppId() {
        return param(ConfigKeys.gdtAppIdKey, "");
    }

    public static String getBannerPosId() {
        return param(ConfigKeys.bannerPosIdKey, "");
    }

    public static String getInterstitialPosId() {
        return param(ConfigKeys.interstitialPosIdKey, "");
    }

    public static String[] getNativePosIds() {
        String[] ids = parsed(ConfigKeys.nativePosIdsKey, String[].class);
        // Absent ids give an empty array, never null.
        return ids != null ? ids : new String[0];
    }

    public static int getIntFlag() {
        try {
            // A missing key reads "0"; whitespace is trimmed, so " 5 " gives 5, and a non-numeric
            // value gives 0.
            return Integer.parseInt(param(ConfigKeys.adRewardMaxKey, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Persistent set of flags, e.g. ad images already shown. */
    public static class LocalCache {
        private static LocalCache instance;
        private final SharedPreferences prefs;

        private LocalCache() {
            // A private file separate from ONLINE_STORE, so clearCache() and the online parameters
            // never touch these flags.
            prefs = MyApplication.getInstance().getSharedPreferences("local_cache", Context.MODE_PRIVATE);
        }

        /**
         * Lazy singleton; synchronized so two threads cannot each create an instance.
         */
        public static synchronized LocalCache getInstance() {
            if (instance == null) {
                instance = new LocalCache();
            }
            return instance;
        }

        /** remove: drop the flag once read. */
        public boolean get(String key, boolean def, boolean remove) {
            boolean value = prefs.getBoolean(key, def);
            // commit() writes synchronously, so a flag read with remove set is gone before the
            // method returns.
            if (remove) prefs.edit().remove(key).commit();
            return value;
        }

        public void put(String key, boolean value) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }
}
