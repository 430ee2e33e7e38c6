/*
 * Serves numbered spider actions carried in Task objects. A paging request is answered from a
 * chapter list held in SessionCache when one is there, and a next or previous chapter request is
 * turned into a fetch of that chapter's detail URL. Other work is fetched through SpiderClient on
 * the "cache" executor, with a disk cache keyed by a hash of URL and method when a setting allows
 * it. A cache hit is answered at once and, if expired, refetched to refresh the file. handleResult
 * writes text, state and extras into the task, and after a chapter list fetch it calls handleTask
 * again so the waiting action runs.
 */
package com.melsabex.app.hearfun.spidertask;

import android.os.Bundle;
import android.text.TextUtils;

import com.toolkit.thread.pool.ExecutorPool;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.spider.CacheEntry;
import com.melsabex.app.hearfun.spider.SpiderClient;
import com.melsabex.app.hearfun.spider.TextProcessor;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.FileUtil;
import com.melsabex.app.hearfun.util.HashUtil;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.handler.base.BaseTaskHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class SpiderTaskHandler extends BaseTaskHandler {
    private static String TAG = "spider_action";
    private TextProcessor spiderParser = new ContentCleaner();

    /**
     * Normalizes each parsed value: null becomes empty, a value starting with "/" gets HOST in
     * front and one starting with "?" gets QUERY_BASE, both otherwise unchanged. Other text loses
     * backslashes and double quotes, has both br forms turned into newlines, &nbsp; into a space
     * and &#8226; into a middle dot, and is trimmed, so " a<br>b&nbsp;" becomes "a\nb".
     */
    class ContentCleaner implements TextProcessor {
        @Override
        public String process(String content) {
            if (content == null) return "";
            if (content.startsWith("/")) return AppConstants.ApiConstants.ApiDefaults.HOST + content;
            if (content.startsWith("?")) return AppConstants.ApiConstants.ApiDefaults.QUERY_BASE + content;

            return content.replace("\\", "").replace("\"", "")
                    .replace("<br>", "\n").replace("<br/>", "\n")
                    .replace("&nbsp;", " ").replace("&#8226;", "·").trim();
        }
    }

    @Override
    public String getName() {
        return AppConstants.TaskGroups.TaskNames.spider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleTask(final Task task) {
        // A null task is dropped and no result is sent.
        if (task == null) return;
        int action = task.getWhat();
        Bundle extras = task.getBundle();
        // Action 106 skips the switch and is fetched with its extras as given, while an action not
        // listed in the switch is dropped without a result.
        if (action != 106) {
            switch (action) {
                case 101: {
                    String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                    BasePage request = GsonProvider.getInstance().fromJson(extras.getString(BundleKeys.RequestKeys.PAGE),
                            BasePage.class);

                    List<Chapter> chapterList = (List<Chapter>) SessionCache.getInstance()
                            .take(bookUrl, null, false);

                    // When the book's list is not in memory, the case breaks to a fetch whose
                    // result handleResult pages the same way.
                    if (chapterList != null) {
                        int totalCount = chapterList.size();
                        // Ceiling division: 25 chapters at 10 per page give 2 full pages plus one,
                        // so 3, and 20 chapters give exactly 2.
                        int totalPage = totalCount % request.getmPageCount() == 0 ?
                                totalCount / request.getmPageCount() :
                                (totalCount / request.getmPageCount()) + 1;

                        // Clamps the slice end to the list size, so a page from 20 to 30 over 25
                        // chapters returns items 20 to 24.
                        int endIndex = Math.min(totalCount, request.getPageEndIndex());
                        task.setText(GsonProvider.getInstance().getGson().toJson(chapterList.subList(
                                request.getPageStartIndex(), endIndex)));
                        task.setState(1);

                        Bundle callbackExtras = new Bundle();
                        callbackExtras.putInt("total_pages", totalPage);
                        callbackExtras.putInt("total_count", totalCount);
                        task.setExtras(callbackExtras);

                        sendResult(task);
                        return;
                    }
                    break;
                }
                case 103:
                case 104: {
                    String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                    int index = extras.getInt(BundleKeys.RequestKeys.INDEX);
                    List<Chapter> chapterList = (List<Chapter>) SessionCache.getInstance()
                            .take(bookUrl, null, false);

                    if (chapterList != null && chapterList.size() > 0) {
                        // 103 takes the chapter after index and 104 the one before, clamped to the
                        // list: index 9 in a 10-chapter list stays 9 for 103, and index 0 stays 0
                        // for 104.
                        Chapter chapter = chapterList.get(103 == action
                                ? Math.min(chapterList.size() - 1, index + 1)
                                : Math.max(0, index - 1));
                        // The chosen chapter rides on the task so handleResult can store its play
                        // URL, and the extras are rewritten in place to fetch that chapter's
                        // detail page.
                        task.attachment = chapter;
                        extras.putString(BundleKeys.RequestKeys.URL, chapter.getDetailUrl());
                        extras.putString(BundleKeys.RequestKeys.METHOD, AppConstants.ApiConstants.ApiMethods.chapterDownloadUrlMethod);
                        break;
                    }

                    // chapter list not cached yet: fetch it first, then retry the original action
                    extras.putString(BundleKeys.RequestKeys.URL, bookUrl);
                    extras.putString(BundleKeys.RequestKeys.METHOD, AppConstants.ApiConstants.ApiMethods.bookChapterListMethod);
                    // The original action is kept in the int value and 105 takes its place, so
                    // handleResult can restore it after parsing the list.
                    task.setIntValue(task.getWhat());
                    task.setWhat(105);
                    break;
                }
                // These actions go straight to a fetch with their extras unchanged.
                case 102:
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                    break;
                default:
                    return;
            }
        }
        dispatchTask(task, extras);
    }

    private String resolveUrl(String from) {
        return RemoteConfig.resolveDownloadUrl(from);
    }

    /**
     * The '|' joins the two parts, so one URL fetched with two methods gets two cache files.
     */
    private String buildCacheKey(String bookUrl, String method) {
        return org.ixrotor.common.util.HashUtil.hash(bookUrl + '|' + method);
    }

    private void dispatchTask(final Task task, final Bundle extras) {
        // Without extras there is nothing to fetch, so the task is answered at once with state 5.
        if (extras == null) {
            task.setState(5);
            sendResult(task);
            return;
        }
        // Fetching, parsing and cache file reads and writes all run on the executor named "cache",
        // and results are sent from that thread.
        ExecutorPool.getInstance().getExecutor("cache").execute(new Runnable() {
            @Override
            public void run() {
                String url = extras.getString(BundleKeys.RequestKeys.URL);
                String method = extras.getString(BundleKeys.RequestKeys.METHOD);

                String cacheKey = buildCacheKey(url, method);

                CacheEntry cacheEntry = readCache(cacheKey);

                SpiderClient spiderClient = SpiderClient.getInstance(false);

                // On a miss or empty cached html: fetch, store only status 1 results, and send
                // unless handleResult returns false, which happens when a 105 list fetch has
                // re-entered handleTask.
                if (cacheEntry == null || TextUtils.isEmpty(cacheEntry.getHtml())) {
                    SpiderClient.SpiderResult result = spiderClient.parse(url, method, spiderParser);

                    if (1 == result.status) {
                        writeCache(cacheKey, result.content);
                    }

                    if (handleResult(task, result, extras)) {
                        sendResult(task);
                    }
                } else {
                    //第1阶段：从缓存中读数据
                    AppLog.debug(TAG + " Cache hit");

                    SpiderClient.SpiderResult result = new SpiderClient.SpiderResult(
                            1, cacheEntry.getHtml()
                    );

                    long handleTs = System.currentTimeMillis();
                    // The copy is taken before handleResult fills in task, and it is what a
                    // refetch reports on.
                    Task refreshTask = task.copy();
                    if (handleResult(task, result, extras)) {
                        AppLog.debug(TAG + " handle time=" + (System.currentTimeMillis() - handleTs));
                        sendResult(task);
                    }

                    // An expired entry is still served first and then refetched. A status 1 result
                    // only rewrites the cache file and is not sent, and a status 2 result is sent
                    // on the copy and returns. Every other status ends, as status 1 does, by
                    // marking the copy refreshed and releasing it.
                    if (cacheEntry.isExpired()) {
                        //第2阶段：新数据
                        result = spiderClient.parse(url, method, spiderParser);
                        if (1 == result.status) {
                            writeCache(cacheKey, result.content);
                        } else if (2 == result.status) {
                            if (handleResult(refreshTask, result, extras)) {
                                sendResult(refreshTask);
                            }

                            return;
                        }

                        refreshTask.setRefreshed(true);
                        refreshTask.release();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean handleResult(Task task, SpiderClient.SpiderResult result, Bundle extras) {
        // Status 3 hands the content back as text with state 2, before any per-action handling.
        if (3 == result.status) {
            task.setText(result.content);
            task.setState(2);

            return true;
        }

        if (1 == result.status) {
            int taskId = task.getWhat();

            switch (taskId) {
                case 102:
                case 106:
                    // An empty map is given as the fallback for the content, and the play URL is
                    // passed through resolveUrl. State is 1 only when the resolved string passes
                    // isValidUrl, and 2 otherwise.
                    Map<String, String> fields = GsonProvider.getInstance().fromJsonOrDefault(result.content,
                            Map.class, new HashMap<String, String>());

                    String playUrl = resolveUrl(fields.get(AppConstants.ApiConstants.ApiPaths.PLAY_URL));

                    task.setText(playUrl);
                    if (StringUtils.isValidUrl(playUrl)) {
                        task.setState(1);
                    } else {
                        task.setState(2);
                    }
                    return true;
                case 103:
                case 104:
                    fields = GsonProvider.getInstance().fromJsonOrDefault(result.content,
                            Map.class, new HashMap<String, String>());

                    String url = resolveUrl(fields.get(AppConstants.ApiConstants.ApiPaths.PLAY_URL));
                    // Needs the Chapter attached by handleTask and a non-empty URL, or the switch
                    // breaks to the shared state 2 answer. The attached chapter is updated in
                    // place and sent back as JSON.
                    if (task.attachment != null && (task.attachment instanceof Chapter) && !TextUtils.isEmpty(url)) {
                        Chapter chapter = (Chapter) task.attachment;
                        chapter.setOnlinePlayUrl(url);

                        if (StringUtils.isValidUrl(url)) {
                            task.setState(1);
                        } else {
                            task.setState(2);
                        }

                        task.setText(GsonProvider.getInstance().getGson().toJson(chapter));

                        return true;
                    }

                    break;
                case 105:
                    List<Chapter> dataList = parseChapters(result.content);

                    // restore the action that was waiting for the chapter list
                    task.setWhat(task.getIntValue());

                    // An empty list is neither cached nor retried, since handleTask would fetch it
                    // again; the action then ends with status 2.
                    if (dataList != null && dataList.size() > 0) {
                        String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                        SessionCache.getInstance().put(bookUrl, dataList);

                        handleTask(task);

                        return false;
                    }

                    break;
                case 101:
                    List<Chapter> chapterList = parseChapters(result.content);

                    // An empty list still answers with state 1 and 0 pages, because 0 % n is 0.
                    // Only a non-empty list is kept in SessionCache, so the next request fetches
                    // again.
                    if (chapterList != null) {
                        String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                        BasePage request = GsonProvider.getInstance().fromJson(extras.getString(BundleKeys.RequestKeys.PAGE),
                                BasePage.class);
                        int totalCount = chapterList.size();

                        if (totalCount > 0) {
                            SessionCache.getInstance().put(bookUrl, chapterList);
                        }

                        int totalPage = totalCount % request.getmPageCount() == 0 ?
                                totalCount / request.getmPageCount() :
                                (totalCount / request.getmPageCount()) + 1;

                        int endIndex = Math.min(totalCount, request.getPageEndIndex());

                        Bundle callbackExtras = new Bundle();

                        task.setText(GsonProvider.getInstance().getGson().toJson(chapterList.subList(
                                request.getPageStartIndex(), endIndex)));
                        callbackExtras.putInt("total_pages", totalPage);
                        callbackExtras.putInt("total_count", totalCount);
                        task.setExtras(callbackExtras);

                        task.setState(1);
                        return true;
                    }

                    break;
                default:
                    // Actions 153 to 157 end here and get the raw content with state 1.
                    task.setText(result.content);
                    task.setState(1);
                    return true;
            }

            // Reached by 103 or 104 without a usable URL, by 105 with an empty or missing list,
            // and by 101 with no list.
            task.setState(2);
            return true;
        } else if (2 == result.status) {
            task.setText(result.content);
            task.setIntValue(result.status);
            task.setState(4);
            return true;
        } else {
            task.setText(result.content);
            task.setIntValue(result.status);
            task.setState(2);

            return true;
        }
    }

    private void writeCache(String cacheKey, String content) {
        boolean writeCacheEnabled = SettingsStore.getBoolean(AppConstants.PlayerSettings.diskCacheKey,
                AppConstants.PlayerSettings.diskCacheDefault);

        // With the disk cache setting off nothing is written.
        if (!writeCacheEnabled) return;

        long writeStart = System.currentTimeMillis();
        CacheEntry entry = new CacheEntry();
        entry.setHtml(content);
        // The timestamp is the time of this write, not of the fetch request.
        entry.setTimestamp(System.currentTimeMillis());

        FileUtil.writeFile(AppConstants.Paths.SPIDER_CACHE + cacheKey,
                GsonProvider.getInstance().getGson().toJson(entry), false);
        long duration = System.currentTimeMillis() - writeStart;
        AppLog.debug(TAG + " write file time=" + duration);
    }

    /**
     * Expects an object whose CHAPTERS key holds the list, and returns null when the map or that
     * key is missing. Each chapter's index is rewritten to its list position from 0, so the next
     * and previous arithmetic in handleTask counts list positions.
     */
    private List<Chapter> parseChapters(String json) {
        Type type = new TypeToken<Map<String, List<Chapter>>>() {
        }.getType();

        Map<String, List<Chapter>> chapterMap = GsonProvider.getInstance().fromJsonType(json, type);

        List<Chapter> chapters = null;

        if (chapterMap != null) {
            chapters = chapterMap.get(AppConstants.ApiConstants.ApiPaths.CHAPTERS);

            if (chapters != null && chapters.size() > 0) {
                int start = 0;
                for (Chapter chapter : chapters) {
                    chapter.setIndex(start++);
                }
            }
        }

        return chapters;
    }

    private CacheEntry readCache(String cacheKey) {
        boolean readCacheEnabled = SettingsStore.getBoolean(AppConstants.PlayerSettings.diskCacheKey,
                AppConstants.PlayerSettings.diskCacheDefault);

        // The same setting gates reads and writes, so with it off every request returns null here
        // and goes to a fetch.
        if (!readCacheEnabled) return null;
        String json = HashUtil.load(AppConstants.UriPrefixes.ROOT + AppConstants.Paths.SPIDER_CACHE + cacheKey);
        return GsonProvider.getInstance().fromJson(json, CacheEntry.class);
    }
}
