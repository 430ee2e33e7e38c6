package com.melsabex.app.hearfun.spidertask;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.concurrent.pool.ExecutorPool;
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
import com.melsabex.app.hearfun.util.StringUtils2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.handler.base.BaseTaskHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrotor.util.crypto.Digest;

public class SpiderTaskHandler extends BaseTaskHandler {
    private static String TAG = "spider_action";
    private TextProcessor spiderParser = new ContentCleaner();

    /**
     * Null gives "". Text starting with "/" or "?" is treated as a relative link and prefixed with
     * the host or the query base, with nothing else changed. Any other text loses backslashes and
     * quotes, turns line breaks and entities into plain characters, and is trimmed.
     */
    class ContentCleaner implements TextProcessor {
        @Override
        public String cleanText(String content) {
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
        return AppConstants.TaskGroups.TaskNames.SPIDER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleTask(final Task task) {
        if (task == null) return;
        int action = task.getAction();
        Bundle extras = task.getParams();
        // Action 106 skips the switch and is fetched directly. Actions not listed below are
        // dropped without any result.
        if (action != 106) {
            switch (action) {
                case 101: {
                    String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                    BasePage request = GsonProvider.getInstance().fromJson(extras.getString(BundleKeys.RequestKeys.PAGE),
                            BasePage.class);

                    List<Chapter> chapterList = (List<Chapter>) SessionCache.getInstance()
                            .take(bookUrl, null, false);

                    if (chapterList != null) {
                        int totalCount = chapterList.size();
                        // Ceiling division. For example, 25 chapters at 10 per page gives 3 pages.
                        int totalPage = totalCount % request.getmPageCount() == 0 ?
                                totalCount / request.getmPageCount() :
                                (totalCount / request.getmPageCount()) + 1;

                        int endIndex = Math.min(totalCount, request.getPageEndIndex());
                        task.setResult(GsonProvider.getInstance().getGson().toJson(chapterList.subList(
                                request.getPageStartIndex(), endIndex)));
                        task.setStatus(1);

                        Bundle callbackExtras = new Bundle();
                        callbackExtras.putInt("total_pages", totalPage);
                        callbackExtras.putInt("total_count", totalCount);
                        task.setResultExtras(callbackExtras);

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
                        // 103 steps to the next chapter and 104 to the previous one, clamped to
                        // the list. With 5 chapters, next from index 4 stays at 4, and previous
                        // from 0 stays at 0.
                        Chapter chapter = chapterList.get(103 == action
                                ? Math.min(chapterList.size() - 1, index + 1)
                                : Math.max(0, index - 1));
                        // handleResult stores the play URL on this chapter.
                        task.attachment = chapter;
                        extras.putString(BundleKeys.RequestKeys.URL, chapter.getDetailUrl());
                        extras.putString(BundleKeys.RequestKeys.METHOD, AppConstants.ApiConstants.ApiMethods.CHAPTER_DETAIL);
                        break;
                    }

                    // chapter list not cached yet: fetch it first, then retry the original action
                    extras.putString(BundleKeys.RequestKeys.URL, bookUrl);
                    extras.putString(BundleKeys.RequestKeys.METHOD, AppConstants.ApiConstants.ApiMethods.CHAPTER_LIST);
                    // The original action is parked in arg. handleResult case 105 restores it and
                    // runs handleTask again, which then finds the cached list.
                    task.setArg(task.getAction());
                    task.setAction(105);
                    break;
                }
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

    private String decodeValue(String from) {
        return RemoteConfig.resolveDownloadUrl(from);
    }

    /**
     * Both the URL and the method go into the key, so the same URL fetched by different methods is
     * cached separately.
     */
    private String buildCacheKey(String bookUrl, String key) {
        return Digest.hash(bookUrl + '|' + key);
    }

    private void dispatchTask(final Task task, final Bundle extras) {
        if (extras == null) {
            // No parameters means nothing to fetch, so status 5 is reported right away.
            task.setStatus(5);
            sendResult(task);
            return;
        }
        // Runs off the caller's thread because cache I/O and the network fetch may block.
        ExecutorPool.getInstance().getExecutor("cache").execute(new Runnable() {
            @Override
            public void run() {
                String url = extras.getString(BundleKeys.RequestKeys.URL);
                String path = extras.getString(BundleKeys.RequestKeys.METHOD);

                String cacheKey = buildCacheKey(url, path);

                CacheEntry cacheEntry = readCache(cacheKey);

                SpiderClient spiderClient = SpiderClient.create(false);

                if (cacheEntry == null || TextUtils.isEmpty(cacheEntry.getContent())) {
                    SpiderClient.SpiderResult result = spiderClient.fetch(url, path, spiderParser);

                    if (1 == result.status) {
                        writeCache(cacheKey, result.data);
                    }

                    if (handleResult(task, result, extras)) {
                        sendResult(task);
                    }
                } else {
                    //第1阶段：从缓存中读数据
                    AppLog.debug(TAG + " Cache hit");

                    SpiderClient.SpiderResult result = new SpiderClient.SpiderResult(
                            1, cacheEntry.getContent()
                    );

                    long handleTs = System.currentTimeMillis();
                    // The copy is taken before handleResult changes the task. The refresh phase
                    // then reports on an unchanged task.
                    Task task2 = task.copy();
                    if (handleResult(task, result, extras)) {
                        AppLog.debug(TAG + " handle time=" + (System.currentTimeMillis() - handleTs));
                        sendResult(task);
                    }

                    // A stale entry was already delivered above. It is refetched here to update
                    // the cache.
                    if (cacheEntry.isStale()) {
                        //第2阶段：新数据
                        result = spiderClient.fetch(url, path, spiderParser);
                        if (1 == result.status) {
                            writeCache(cacheKey, result.data);
                        } else if (2 == result.status) {
                            // Only result status 2 from the refresh reaches the caller. Success
                            // just refreshes the cache, and other failures are not reported.
                            if (handleResult(task2, result, extras)) {
                                sendResult(task2);
                            }

                            return;
                        }

                        task2.setRefreshed(true);
                        task2.release();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean handleResult(Task task, SpiderClient.SpiderResult result, Bundle extras) {
        if (3 == result.status) {
            task.setResult(result.data);
            task.setStatus(2);

            return true;
        }

        if (1 == result.status) {
            int taskId = task.getAction();

            switch (taskId) {
                case 102:
                case 106:
                    // Malformed JSON yields an empty map, so the URL is missing and the status
                    // becomes 2.
                    Map<String, String> temp = GsonProvider.getInstance().fromJsonOrDefault(result.data,
                            Map.class, new HashMap<String, String>());

                    String relUrl = decodeValue(temp.get(AppConstants.ApiConstants.ApiPaths.PLAY_URL));

                    // The URL is returned even when it fails validation, but only a valid one
                    // counts as success.
                    task.setResult(relUrl);
                    if (StringUtils2.isValidUrl(relUrl)) {
                        task.setStatus(1);
                    } else {
                        task.setStatus(2);
                    }
                    return true;
                case 103:
                case 104:
                    temp = GsonProvider.getInstance().fromJsonOrDefault(result.data,
                            Map.class, new HashMap<String, String>());

                    String url = decodeValue(temp.get(AppConstants.ApiConstants.ApiPaths.PLAY_URL));
                    // Needs the chapter attached in handleTask and a non-empty URL; otherwise the
                    // task ends with status 2.
                    if (task.attachment != null && (task.attachment instanceof Chapter) && !TextUtils.isEmpty(url)) {
                        Chapter chapter = (Chapter) task.attachment;
                        chapter.setOnlinePlayUrl(url);

                        if (StringUtils2.isValidUrl(url)) {
                            task.setStatus(1);
                        } else {
                            task.setStatus(2);
                        }

                        task.setResult(GsonProvider.getInstance().getGson().toJson(chapter));

                        return true;
                    }

                    break;
                case 105:
                    List<Chapter> dataList = parseChapters(result.data);

                    // restore the action that was waiting for the chapter list
                    task.setAction(task.getArg());

                    if (dataList != null) {
                        String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                        SessionCache.getInstance().put(bookUrl, dataList);

                        handleTask(task);

                        return false;
                    }

                    break;
                case 101:
                    List<Chapter> chapterList = parseChapters(result.data);

                    if (chapterList != null) {
                        String bookUrl = extras.getString(BundleKeys.RequestKeys.URL);
                        BasePage request = GsonProvider.getInstance().fromJson(extras.getString(BundleKeys.RequestKeys.PAGE),
                                BasePage.class);
                        int totalCount = chapterList.size();

                        // An empty list is not cached, so the next request fetches again.
                        if (totalCount > 0) {
                            SessionCache.getInstance().put(bookUrl, chapterList);
                        }

                        int totalPage = totalCount % request.getmPageCount() == 0 ?
                                totalCount / request.getmPageCount() :
                                (totalCount / request.getmPageCount()) + 1;

                        int endIndex = Math.min(totalCount, request.getPageEndIndex());

                        Bundle callbackExtras = new Bundle();

                        // The start index must not exceed the clamped end index.
                        task.setResult(GsonProvider.getInstance().getGson().toJson(chapterList.subList(
                                request.getPageStartIndex(), endIndex)));
                        callbackExtras.putInt("total_pages", totalPage);
                        callbackExtras.putInt("total_count", totalCount);
                        task.setResultExtras(callbackExtras);

                        task.setStatus(1);
                        return true;
                    }

                    break;
                default:
                    task.setResult(result.data);
                    task.setStatus(1);
                    return true;
            }

            // Reached when a successful fetch could not be used for this action.
            task.setStatus(2);
            return true;
        } else if (2 == result.status) {
            task.setResult(result.data);
            task.setArg(result.status);
            task.setStatus(4);
            return true;
        } else {
            task.setResult(result.data);
            task.setArg(result.status);
            task.setStatus(2);

            return true;
        }
    }

    private void writeCache(String cacheKey, String content) {
        boolean writeCacheEnabled = SettingsStore.getBoolean(AppConstants.PlayerSettings.PREFS_NAME,
                AppConstants.PlayerSettings.SPIDER_CACHE_ENABLED);

        // With caching turned off, nothing is written. readCache returns null under the same
        // setting, so every request goes to the network.
        if (!writeCacheEnabled) return;

        long step = System.currentTimeMillis();
        CacheEntry entry = new CacheEntry();
        entry.setContent(content);
        entry.setTimestamp(System.currentTimeMillis());

        FileUtil.writeFile(AppConstants.Paths.SPIDER_CACHE + cacheKey,
                GsonProvider.getInstance().getGson().toJson(entry), false);
        long duration = System.currentTimeMillis() - step;
        AppLog.debug(TAG + " write file time=" + duration);
    }

    /**
     * Returns null when the JSON is not a map or lacks the chapters key. Indices are assigned
     * 0..n-1 in list order, so a list of three gets 0, 1, 2.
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
        boolean readCacheEnabled = SettingsStore.getBoolean(AppConstants.PlayerSettings.PREFS_NAME,
                AppConstants.PlayerSettings.SPIDER_CACHE_ENABLED);

        if (!readCacheEnabled) return null;
        String path = HashUtil.md5(AppConstants.UriPrefixes.ROOT + AppConstants.Paths.SPIDER_CACHE + cacheKey);
        return GsonProvider.getInstance().fromJson(path, CacheEntry.class);
    }
}
