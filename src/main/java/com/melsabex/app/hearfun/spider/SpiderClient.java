/*
 * Downloads web pages and turns them into JSON strings by cutting out text between configured
 * tags. A shared client is built from two remote config documents: one maps rule names to Property
 * rules, and the other maps group keys to lists of rule names, which are resolved into Property
 * lists. parse() looks up a group and fetchAndParse() takes the page from a 50-entry LRU cache or
 * downloads it, following redirects. It then screens for error pages and single-script pages, and
 * buildJson() runs each rule through extractProperty(), which hands the unread rest of the page to
 * the next rule. The result status is 1 for JSON, 2 for raw HTML and 3 for failure.
 */
package com.melsabex.app.hearfun.spider;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.ixrotor.util.io.StreamUtils;

public class SpiderClient {

    /**
     * normalizeText puts this in front of any extracted value that starts with "/".
     */
    public static final String baseUrl = AppConstants.ApiConstants.ApiDefaults.home56Url;
    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so this limits the cache
     * to 50 pages.
     */
    private static int cacheSize = 50;
    private static SpiderClient instance;

    private long cacheDuration = 60 * 60 * 24 * 1000;

    private LruCache<String, CacheEntry> pageCache;
    /**
     * Also used by extractProperty to look up the sub-rules named in a rule's format.
     */
    private Map<String, Property> propertyMap;
    /**
     * Each list keeps the order of its config entry, and buildJson applies the rules in that
     * order.
     */
    private Map<String, List<Property>> propertyGroups;

    private Gson gson;

    private SpiderClient() {

        // Keyed by the page URL exactly as it is passed to parse.
        pageCache = new LruCache<String, CacheEntry>(cacheSize);
        gson = GsonProvider.getInstance().getGson();

        String jsonstr = RemoteConfig.getSpiderPropertyFile();
        log("jsonstr=" + jsonstr);
        Type type = new TypeToken<Map<String, Property>>() {
        }.getType();
        // Gson returns null for null or empty JSON input, so a missing config leaves an empty map.
        propertyMap = gson.fromJson(jsonstr, type);
        if (propertyMap == null) {
            propertyMap = new HashMap<String, Property>();
        }

        propertyGroups = new HashMap<String, List<Property>>();
        jsonstr = RemoteConfig.getSpiderMethodFile();
        log("jsonstr=" + jsonstr);
        type = new TypeToken<Map<String, List<String>>>() {
        }.getType();
        Map<String, List<String>> map = gson.fromJson(jsonstr, type);
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                List<String> listsp = map.get(key);
                List<Property> props = new ArrayList<Property>();
                for (String sp : listsp) {
                    // A name with no rule adds a null, and extractProperty returns its input
                    // unchanged for a null rule, so that name writes nothing.
                    props.add(propertyMap.get(sp));
                }
                propertyGroups.put(key, props);
            }
        }

    }

    // tag may hold several alternatives separated by "|"; the first one found strictly between base and limit wins
    private TagMatch findTag(String html, String tag, int base, int limit, boolean find_forward) {
        TagMatch tagMatch = new TagMatch();

        // Each alternative is searched from the start of html, not from base. For example, tag
        // "<h1>|<h2>" with base -1 and limit 500 on text that has no "<h1>" and has "<h2>" at 40
        // gives tag "<h2>" and index 40.
        int index = -1;
        String[] tagArr = tag.split("\\|");
        if (tagArr != null && tagArr.length > 0) {
            for (String subtag : tagArr) {
                if (find_forward) {
                    index = html.indexOf(subtag);
                } else {
                    index = html.lastIndexOf(subtag);
                }
                // Both bounds are exclusive, so with base 0 a match at position 0 is rejected.
                if (base < index && index < limit) {
                    tag = subtag;
                    break;
                }
                // Resets the index so that a rejected alternative's position is not reported if
                // every alternative fails.
                index = -1;
            }
        } else {

            if (find_forward) {
                index = html.indexOf(tag);
            } else {
                index = html.lastIndexOf(tag);
            }
            if (base >= index || index >= limit) {
                index = -1;
            }
        }
        // When nothing matched, tag keeps the full unsplit string and index is -1. Callers read
        // tag.length() only after a match.
        tagMatch.tag = tag;
        tagMatch.index = index;

        return tagMatch;
    }

    private SpiderResult fetchAndParse(List<Property> properties, String spiderurl, TextProcessor textFilter) {

        String htmlcontent = "";
        SpiderResult result;
        // A cached page is reused only while CacheEntry.isValid holds, which means under a day old
        // and not empty.
        CacheEntry cacheEntry = pageCache.get(spiderurl);
        result = new SpiderResult();
        if (cacheEntry != null && cacheEntry.isValid()) {
            htmlcontent = cacheEntry.getHtml();
        } else {
            // Failed downloads return before anything is cached, so the next call tries the
            // network again.
            htmlcontent = downloadPage(spiderurl);
            if (checkErrorPage(htmlcontent, result)) return result;
            // An expired entry object is reused and overwritten instead of being replaced.
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry();
            }
            cacheEntry.setHtml(htmlcontent);
            cacheEntry.setTimestamp(System.currentTimeMillis());
            pageCache.put(spiderurl, cacheEntry);
        }
        AppLog.debug("html_source_data=" + htmlcontent);

        // A result of 0 means a page with a single eval script. It skips parsing and falls through
        // to status 2 with the raw HTML, while 1 goes on to build JSON.
        int check_result = checkScriptTrap(htmlcontent);
        if (check_result <= 0) {
            if (check_result != 0) {
                return result;
            }
        } else {
            String jsonResult = buildJson(properties, htmlcontent, textFilter);
            if (!TextUtils.isEmpty(jsonResult)) {
                result.status = 1;
                result.content = jsonResult;
                return result;
            }
        }

        // Status 2 returns the raw page and evicts it, so a page that yielded no JSON is
        // downloaded again next time.
        result.status = 2;
        result.content = htmlcontent;
        pageCache.remove(spiderurl);
        return result;
    }

    /**
     * With refresh set, a new client is built that rereads both config files, but it is not
     * stored, so later getInstance(false) calls still get the old shared instance.
     */
    public static SpiderClient getInstance(boolean refresh) {
        if (refresh) {
            return new SpiderClient();
        } else if (instance == null) {
            instance = new SpiderClient();
        }
        return instance;
    }

    /**
     * Appends "name": and then a value whose shape comes from the rule's format, always followed
     * by a comma, and returns the text left after what it consumed. Callers pass that text to the
     * next rule and remove the final comma themselves.
     */
    private String extractProperty(Property sp, StringBuilder jsonBuilder, String fromString, TextProcessor textFilter) {

        String sourceString = fromString;
        if (sp == null || jsonBuilder == null) {
            return sourceString;
        }

        jsonBuilder.append("\"");
        jsonBuilder.append(sp.name);
        jsonBuilder.append("\":");

        boolean empty = false;
        int offset = 0;
        int sourceLength = sourceString.length();
        // By default the window covers the whole input text.
        int limit = sourceLength;

        // limitStart narrows the text to what follows it, and offset and limit then span that text.
        // When it is missing, the value is written as the empty form of its format type.
        if (!isBlank(sp.limitStart)) {
            offset = sourceString.indexOf(sp.limitStart);
            if (-1 != offset) {
                sourceString = sourceString.substring(offset + sp.limitStart.length());
                offset = 0;
                limit = sourceString.length();
            } else {
                empty = true;
            }
        }

        // When limitEnd is not found, limit becomes -1. The substring calls in the object and
        // array cases then throw, and buildJson's catch turns the whole result into an empty
        // string.
        if (!isBlank(sp.limitEnd)) {
            limit = sourceString.indexOf(sp.limitEnd);
            offset = 0;
        }

        // getFormatType also fills subPropertyType, subPropertyArr and subPropertyArrCount on the
        // rule, so it must run before the cases below read them.
        switch (getFormatType(sp)) {

            // Object case: each sub-rule appends its own "name":value and hands the text it left
            // to the next sub-rule, all within the window.
            case 3:

                if (empty) { //非欲提取的文本段时
                    jsonBuilder.append("{},");
                } else {

                    jsonBuilder.append("{");
                    String array_source = sourceString.substring(offset, limit);
                    boolean write_success = false;
                    for (String pn : sp.subPropertyArr) {
                        Property subsp = propertyMap.get(pn);
                        array_source = extractProperty(subsp, jsonBuilder, array_source, textFilter);
                        write_success = true;
                    }
                    // Drops the comma after the last sub-value, so the output closes as {"a":"x"}
                    // and not {"a":"x",}.
                    if (write_success) {
                        jsonBuilder.delete(jsonBuilder.length() - 1, jsonBuilder.length());
                    }
                    jsonBuilder.append("},");

                    // When limit falls inside the original text, the caller's text is cut to start
                    // at limit, so the next rule begins where this window ended.
                    if (sourceLength > limit) {
                        sourceString = sourceString.substring(limit, sourceString.length());
                    }
                }
                break;
            // Array case: type 1 wraps each item's sub-values in {}, and type 2 writes them bare,
            // separated by commas.
            case 1:
            case 2:

                if (empty) {
                    jsonBuilder.append("[],");
                } else {

                    jsonBuilder.append("[");

                    int propertyArrCount = 0;
                    // Starting at MAX_VALUE makes the first pass always run. After that, maxLength
                    // holds the window length at the start of the latest item.
                    int maxLength = Integer.MAX_VALUE;
                    int lastArr = 0;
                    String array_source = sourceString.substring(offset, limit);

                    boolean write_success = false;
                    // stop once the count is reached or an item no longer consumes any text
                    while (true) {

                        if (propertyArrCount >= sp.subPropertyArrCount || maxLength <= array_source.length()) {
                            break;
                        }
                        propertyArrCount += 1;
                        maxLength = array_source.length();
                        // Marks where this item's output starts, so an item that consumed no text
                        // can be cut off after the loop.
                        lastArr = jsonBuilder.length();

                        int index = array_source.indexOf(sp.startTag);
                        // Skips text before the item's startTag. At position 0 the text is already
                        // aligned, and when the tag is not found (-1) the text is left as it is.
                        if (index > 0) {
                            array_source = array_source.substring(index);
                        }
                        if (1 == sp.subPropertyType) {
                            jsonBuilder.append("{");
                        }
                        for (String pn : sp.subPropertyArr) {
                            Property subsp = propertyMap.get(pn);
                            array_source = extractProperty(subsp, jsonBuilder, array_source, textFilter);
                            write_success = true;
                        }

                        // Moves past the item's end marker so the next item starts after it.
                        if (StringUtils.isNotEmpty(sp.endTag)) {
                            index = array_source.indexOf(sp.endTag);
                            if (-1 != index) {
                                array_source = array_source.substring(index + sp.endTag.length());
                            }
                        }

                        // Removes the comma after the item's last sub-value before the item is
                        // closed.
                        if (write_success) {
                            jsonBuilder.delete(jsonBuilder.length() - 1, jsonBuilder.length());
                        }

                        jsonBuilder.append(1 == sp.subPropertyType ? "}," : ",");
                        write_success = true;
                    }

                    // Equal lengths mean the last pass consumed nothing. For example, with a
                    // 100-char window, item 1 leaves 60, item 2 also leaves 60, the next check
                    // sees 60 <= 60 and stops, and item 2's output is deleted from lastArr.
                    if (maxLength == array_source.length()) {
                        jsonBuilder.delete(lastArr, jsonBuilder.length());
                    }

                    // Removes the comma after the last kept item. If every item was removed, the
                    // last character is "[" and the array stays empty.
                    if (jsonBuilder.charAt(jsonBuilder.length() - 1) == ',') {
                        if(write_success){
                            jsonBuilder.delete(jsonBuilder.length() - 1, jsonBuilder.length());
                        }
                    }
                    jsonBuilder.append("],");
                    if (sourceLength > limit) {
                        sourceString = sourceString.substring(limit, sourceString.length());
                    }
                }
                break;
            // String case: the value is text found between startTag and endTag, passed through
            // applyFilter.
            case 0:

                if (empty) {
                    jsonBuilder.append("\"\",");
                } else {

                    jsonBuilder.append("\"");

                    // Only "forward" and "backward" extract text. Any other direction writes an
                    // empty string and leaves the text unconsumed.
                    boolean find_forward = "forward".equals(sp.direction);
                    int start_index = -1;
                    // Base -1 lets a start tag at position 0 count, and the first occurrence
                    // before limit is used.
                    TagMatch tagMatchStart = findTag(sourceString, sp.startTag, start_index, limit, true);
                    start_index = tagMatchStart.index;
                    if (-1 != start_index) {
                        // Backward example: on "<a>Title</b>rest" with startTag "</b>" and endTag
                        // "<a>", the start is at 8 and the last "<a>" before it is at 0. The value
                        // is "Title" and "rest" is returned.
                        if ("backward".equals(sp.direction)) {
                            String formerString = sourceString.substring(0, start_index);

                            TagMatch tagMatchEnd = findTag(formerString, sp.endTag, -1, limit, false);
                            int end_index = tagMatchEnd.index;
                            if (-1 != end_index) {
                                formerString = formerString.substring(end_index + tagMatchEnd.tag.length());
                                jsonBuilder.append(applyFilter(formerString, textFilter));
                                jsonBuilder.append("\",");
                                return sourceString.substring(start_index + tagMatchStart.tag.length());
                            }
                        } else if (find_forward) {
                            // Forward example: on "<h1>Name</h1>rest" with startTag "<h1>" and
                            // endTag "</h1>", the end is found at 4 in "Name</h1>rest". The value
                            // is "Name" and "rest" is returned. Base 0 rejects an end tag directly
                            // after the start tag.
                            String formerString = sourceString.substring(start_index + tagMatchStart.tag.length());
                            TagMatch tagMatchEnd = findTag(formerString, sp.endTag, 0, limit, true);
                            int end_index = tagMatchEnd.index;
                            if (-1 != end_index) {
                                jsonBuilder.append(applyFilter(formerString.substring(0, end_index), textFilter));
                                jsonBuilder.append("\",");
                                return formerString.substring(end_index + tagMatchEnd.tag.length());
                            }

                        } else {
                            // No direction given: writes an empty string and returns the text as
                            // it was.
                            jsonBuilder.append("\",");
                            return sourceString;
                        }
                    }
                    // Reached when a tag is missing. The value is empty and the text is returned
                    // unchanged, so the next rule searches the same text.
                    jsonBuilder.append("\",");
                }
                break;
            default:

                break;
        }
        return sourceString;
    }

    /**
     * The quote stripping that keeps the JSON string intact happens only in normalizeText. A
     * caller's TextProcessor must handle that itself.
     */
    private String applyFilter(String final_string, TextProcessor textFilter) {
        if (textFilter != null) {
            final_string = textFilter.process(final_string);
        } else {
            final_string = normalizeText(final_string);
        }
        return final_string;
    }

    /**
     * Marks status 3 for an empty download, for downloadPage's "error" marker, or for a page
     * containing a fixed not-found phrase. Each case sets a user message except the "error" one,
     * which leaves content null. A true result stops fetchAndParse before caching.
     */
    private boolean checkErrorPage(String htmlcontent, SpiderResult result) {
        if (TextUtils.isEmpty(htmlcontent)) {
            result.status = 3;
            result.content = "请检查您的网络是否可接入互联网！";
            return true;
        } else if ("error".equals(htmlcontent)) {
            result.status = 3;
            return true;
        } else if (htmlcontent.contains("您访问的页面不存在")) {
            result.status = 3;
            result.content = "您访问的小说涉嫌不良内容已被下架！";
            return true;
        }
        return false;
    }

    /**
     * Rules run in list order, each starting where the previous one stopped. Any exception,
     * including one from a null rule list, gives an empty string.
     */
    private String buildJson(List<Property> properties, String html, TextProcessor textFilter) {
        long spider_time = System.currentTimeMillis();
        StringBuilder jsonBuilder = new StringBuilder();

        int startLength = html.length();
        jsonBuilder.append("{");
        try {
            for (Property p : properties) {
                html = extractProperty(p, jsonBuilder, html, textFilter);
            }
        } catch (Exception e) {
            if (AppLog.debug) e.printStackTrace();
            return "";
        }
        // Removes the last rule's comma, so two rules give {"a":"x","b":"y"}.
        trimTrailingComma(jsonBuilder);
        jsonBuilder.append("}");
        log("spider_time =" + (System.currentTimeMillis() - spider_time));

        // nothing was consumed from the page, so nothing was extracted
        if (startLength == html.length()) {
            return "";
        }
        return jsonBuilder.toString();
    }

    /**
     * Redirects are followed by hand. On exceptions, redirects without a Location header, and
     * other response codes, the method returns "error".
     */
    private String downloadPage(String strUrl) {

        AppLog.debug("spider_url=" + strUrl);
        int responseCode;
        // cycle is set back to true at the start of every pass, and only a redirect with a
        // Location header clears it to request again.
        boolean cycle = false;
        String cycleUrl = strUrl;
        String content = "error";
        HttpURLConnection conn = null;
        do {
            cycle = true;
            try {
                URL url = new URL(cycleUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setUseCaches(true);
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                conn.setRequestMethod("GET");

                String sub_url = cycleUrl.substring(cycleUrl.indexOf("//") + 2);
                int index = sub_url.indexOf("/");
                if (-1 == index) {
                    index = sub_url.indexOf("?");
                }
                if (index == -1) {
                    index = cycleUrl.length();
                }
                String host = url.getHost();
                conn.setRequestProperty("Host", host);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36");
                conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                conn.setRequestProperty("Accept-Language", "zh-CN,en-US;q=0.8");
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                conn.setRequestProperty("UA-CPU", "x86");

                conn.connect();

                responseCode = conn.getResponseCode();
                // Handles 302 and 301. Spaces in the Location are encoded as %20 before the next
                // request.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    String location = conn.getHeaderField("Location");
                    if (!TextUtils.isEmpty(location)) {
                        cycle = false;
                        location = location.replace(" ", "%20");
                        AppLog.debug(">>重定向的URL:" + location);
                        cycleUrl = location;
                    }
                    // continue goes to the while check, after the finally block has disconnected
                    // this connection.
                    continue;
                }

                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {

                    InputStream is;
                    String contentEncoding = conn.getContentEncoding();
                    AppLog.debug("contentEncoding=" + contentEncoding);
                    // Accept-Encoding is set by hand, so the gzip body is unpacked here by
                    // wrapping the stream.
                    if (!TextUtils.isEmpty(contentEncoding)) {
                        if (contentEncoding.equalsIgnoreCase("gzip")) { //使用GZIP解压缩  
                            is = new GZIPInputStream(conn.getInputStream());
                        } else {
                            is = new BufferedInputStream(conn.getInputStream());
                        }
                    } else {
                        is = new BufferedInputStream(conn.getInputStream());
                    }

                    // The page charset comes from remote config, not from the response headers.
                    content = StreamUtils.readString(is, RemoteConfig.getSpiderUrlCharset());
                    is.close();
                    break;
                }
            } catch (Exception e) {
                AppLog.error(e);
                content = "error";
                break;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        } while (!cycle);

        return content;
    }

    // 0 when the page is a single script calling eval(), otherwise 1
    private int checkScriptTrap(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Lowercasing makes "<SCRIPT>" count too. A page with two or more script tags never
            // returns 0.
            content = content.toLowerCase();
            int index = content.indexOf("<script>");
            int lastIndex = content.lastIndexOf("<script>");
            if (-1 != index && index == lastIndex) {
                if (content.contains("eval(")) {
                    return 0;
                }
            }
        }
        return 1;
    }

    private String normalizeText(String text) {
        // A null value becomes an empty string, so it writes "" into the JSON.
        if (text == null)
            return "";

        String value = "";
        // A value starting with "/" is taken as a site path and prefixed with baseUrl unchanged.
        // Other text loses double quotes, which would otherwise end the JSON string early. "<br>"
        // becomes a newline, "&nbsp;" a space, and the result is trimmed.
        if (text.startsWith("/")) {
            value = baseUrl + text;
        } else {
            value = text.replaceAll("\"", "").replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("&nbsp;", " ").trim();
        }
        return value;
    }

    public static class SpiderResult {
        /**
         * 1:正常返回
         * 2:错误修正问题返回
         * 3:错误无法修正问题
         */
        public int status;
        /**
         * Holds JSON for status 1, raw HTML for status 2, and a message, "error" or null for
         * status 3.
         */
        public String content;

        public SpiderResult() {
        }

        public SpiderResult(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    /**
     * Examples: "{a,b}" gives 3 with sub-rules a and b, and "5[{a,b}]" gives 1 with count 5. "[x]"
     * gives 2 with an unlimited count, and a blank or unrecognised format gives 0. The fields are
     * written onto the shared rule on every call.
     */
    int getFormatType(Property sp) {

        if (isBlank(sp.format)) {
            return 0;
        } else if (sp.format.endsWith("}")) {
            sp.subPropertyType = 3;
            // For "{a,b}" the outer braces are cut, leaving "a,b", which splits into a and b.
            sp.subPropertyArr = sp.format.substring(1, sp.format.length() - 1).split(",");
            return 3;
        } else if (sp.format.endsWith("]")) {
            sp.subPropertyArrCount = parseSubCount(sp.format.substring(0, sp.format.indexOf("[")));
            if (sp.format.substring(sp.format.length() - 2, sp.format.length()).equals("}]")) {
                sp.subPropertyType = 1;
                sp.subPropertyArr = sp.format.substring(sp.format.indexOf("{") + 1, sp.format.indexOf("}")).split(",");
                return 1;
            } else {
                sp.subPropertyType = 2;
                sp.subPropertyArr = sp.format.substring(sp.format.indexOf("[") + 1, sp.format.indexOf("]")).split(",");
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * An unknown key gives a null rule list, which buildJson's catch turns into an empty result,
     * so such a page ends with status 2 and its raw HTML.
     */
    public SpiderResult parse(String url, String key, TextProcessor filter) {

        SpiderResult result = null;
        if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(key)) {
            List<Property> props = propertyGroups.get(key);
            result = fetchAndParse(props, url, filter);
        }

        // An empty URL or key skips fetching and yields status 3 with "error".
        if (result == null) {
            result = new SpiderResult(3, "error");
        }
        AppLog.debug("content=" + result.content);
        return result;
    }

    void log(String msg) {
        AppLog.debug(msg);
    }

    /**
     * buildJson always calls this after appending "{", so the builder is never empty here.
     */
    void trimTrailingComma(StringBuilder stringBuilder) {
        if (stringBuilder != null) {
            if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
    }

    /**
     * A missing or non-numeric count, such as "" for "[x]", means no limit, so the array stops
     * only when an item consumes no text.
     */
    int parseSubCount(String countText) {
        int count;
        try {
            count = Integer.parseInt(countText);
        } catch (Exception ex) {
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    /**
     * Whitespace counts as content, and only null or zero length is blank.
     */
    boolean isBlank(String text) {
        return text == null || text.length() == 0;
    }

    private TextProcessor textFilter = new TextProcessor() {
        @Override
        public String process(String str) {
            return str;
        }
    };

}
