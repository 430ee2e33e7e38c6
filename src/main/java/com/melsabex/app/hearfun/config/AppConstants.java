/*
 * Shared keys and values, grouped in nested classes: task names, site addresses, spider method and
 * output keys, intent extras, directories, URL prefixes, player settings and event codes. Most are
 * compile-time constants, but some are plain static fields that code may reassign. The site
 * addresses are computed once when ApiDefaults first loads, from a system property. The
 * directories are computed once when Paths first loads, from the application context.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;
import android.os.Environment;

import com.melsabex.app.hearfun.application.MyApplication;

import java.io.File;

public class AppConstants {

    public static class TaskGroups {
        /**
         * Used as the group of sendTask and matched against Task.getTaskName in onTaskResult; for
         * example, MainActivity checks updateUmengDynamicParams. Matching is by string equality,
         * so each value must stay exactly as spelled on both sides.
         */
        public static class TaskNames {
            public static final String spider = "spider";
            public static final String playMessage = "playMessage";
            public static final String clientMessage = "clientMessage";
            public static final String fileOperator = "fileOperator";
            public static final String coinWall = "coinWall";
            public static final String asychronizedInit = "asychronizedInit";
            public static final String updateUmengDynamicParams = "updateUmengDynamicParams";
        }
    }

    public static class ApiConstants {
        /**
         * The audiobook site. Its base is the system property "hearfun.site" (no trailing "/"),
         * which defaults to the local stand-in on this machine.
         */
        public static class ApiDefaults {
            /**
             * Read once, when ApiDefaults loads, so the property must be set before anything
             * touches this class. The URLs below are joined at that moment, and HOST is not final,
             * so later changes to HOST do not reach them.
             */
            public static String HOST = System.getProperty("hearfun.site", "http://127.0.0.1:8056");
            /**
             * Ends with "/", unlike HOST.
             */
            public static String home56Url = HOST + "/";
            public static String bookSearchUrl = HOST + "/search.asp";
            // relative "?..." links are next pages of the search page
            public static String QUERY_BASE = bookSearchUrl;
        }

        /** Keys into the spider method file (RemoteConfig.getSpiderMethodFile). */
        public static class ApiMethods {
            /**
             * Each value names one method entry in the spider method file, so renaming one breaks
             * the lookup unless the file changes too.
             */
            public static final String homePageRecommendMethod = "home_page";
            public static final String rankBookListMethod = "rank_list";
            public static final String categoryBookListMethod = "category_list";
            public static final String searchBookListMethod = "search_list";
            public static final String bookChapterListMethod = "chapter_list";
            public static final String chapterDownloadUrlMethod = "chapter_detail";
        }

        public static class ApiPaths {
            public static final String CHAPTERS = "chapters";
            public static final String PLAY_URL = "play_url";
        }
    }

    public static class SpiderConfig {
        public static class Methods {
            public static final String bookDetailPageDataMethod = "book_detail";
        }
    }

    /** Keys of the spider output objects. */
    public static class Server {
        public static class ApiPaths {
            /**
             * Its value differs from the same-named field in RecommendKeys, so the two constants
             * cannot stand in for each other.
             */
            public static final String weekRecommendBookListKey = "week_recommend_books";
            public static final String categoryListKey = "categories";
            public static final String categoryRecommendListKey = "category_recommends";
            public static final String categoryNameKey = "category_name";
            public static final String categoryRecommendBookListKey = "category_books";
            public static final String bookProfileDetailKey = "book_profile";
            public static final String bookDetailKey = "book";
            public static final String relativeBookListKey = "relative_books";
            public static final String sameTypeBookListKey = "same_type_books";
            public static final String searchBookListKey = "search_books";
            public static final String searchBookListNextPageKey = "search_next_page";
            public static final String todayHotBookListKey = "today_hot_books";
            public static final String newBookListKey = "new_books";
            public static final String monthTopBookListKey = "month_top_books";
            public static final String categoryBookListKey = "category_book_list";
            public static final String categoryListNextPageKey = "category_next_page";
        }
    }

    public static class RecommendKeys {
        public static final String weekRecommendBookListKey = "week_recommend_book_list";
    }

    public static class IntentExtras {
        /**
         * whatKey picks the action and the data keys carry its arguments. For whatOpenPlayingBook,
         * MainActivity and NotificationReceiver read dataKey as the chapter index, data1Key as the
         * book url and data2Key as the book name.
         */
        public static final String whatKey = "what";
        public static final String dataKey = "data";
        public static final String data1Key = "data1";
        public static final String data2Key = "data2";
        public static final String comeFromKey = "come_from";
        /** "what" value: open the playing book. */
        public static final int whatOpenPlayingBook = 2;
    }

    public static class IntentKeys {
        public static final String BY_URL_OR_ID = "by_url_or_id";
        public static final String CHAPTER_ID = "chapter_id";
        public static final String URL = "url";
        public static final String NAME = "name";
    }

    public static class AppInfo {
        /** Tag of the current process (MyApplication.PROCESS_TAG, SpiderService.PROCESS_TAG, PlayService.PROCESS_TAG). */
        public static String processTag = "";
        public static boolean reportingEnabled = true;
        public static final String mainActionIntent = "com.mfday.but.persist.hearfun.action.MAIN";
    }

    /** Directories, each ending with a separator. */
    public static class Paths {
        /**
         * Order matters: Java initializes static fields top to bottom, and each path below is
         * built from the ones above it.
         */
        public static final String ROOT_DIR = rootDir();
        public static final String cacheDir = ROOT_DIR + "cache" + File.separator;
        /**
         * With a root of /x/ this gives /x/cache/spider/.
         */
        public static final String SPIDER_CACHE = cacheDir + "spider" + File.separator;
        public static final String apkDir = ROOT_DIR + "apk" + File.separator;
        public static final String downloadDir = ROOT_DIR + "download" + File.separator;
        public static final String imageDir = cacheDir + "image" + File.separator;

        /**
         * Tries the app's external files folder first. When there is no application instance yet,
         * or that folder is unavailable (null), it uses a hearfun folder at the external storage
         * root. The result always ends with a separator. Because Paths is built once on first use,
         * a fallback chosen then is kept for the rest of the process.
         */
        private static String rootDir() {
            Context context = MyApplication.getInstance();
            File dir = context != null ? context.getExternalFilesDir(null) : null;
            if (dir == null) {
                dir = new File(Environment.getExternalStorageDirectory(), "hearfun");
            }
            return dir.getAbsolutePath() + File.separator;
        }
    }

    public static class UriPrefixes {
        /**
         * Same value as UrlPrefixes.FilePrefix.
         */
        public static final String ROOT = "file://";
        public static final String assetsPrefix = "assets://";
    }

    public static class UrlPrefixes {
        public static final String FilePrefix = "file://";
        public static final String httpPrefix = "http://";
        public static final String httpsPrefix = "https://";
    }

    public static class PlayerSettings {
        /** Spider disk cache switch. */
        public static final String diskCacheKey = "disk_cache";
        public static boolean diskCacheDefault = true;
        /**
         * Each key names a stored setting. diskCacheDefault and autoPlayDefault are plain statics,
         * not constants, so code may reassign them at runtime.
         */
        public static final String autoPlayKey = "auto_play";
        public static boolean autoPlayDefault = true;
        public static final String scheduleTimeExitKey = "schedule_time_exit";
        public static final String scheduleTypeKey = "schedule_type";
        public static final String scheduleChapterExitKey = "schedule_chapter_exit";
        /** Whether the timed or chapter exit is on (memory only). */
        public static boolean scheduledExitOn = false;
    }

    /** Player view events delivered to PlayService.onEventHanppend. */
    public static class TypeCodes {
        /** to the small player */
        public static final int showSmallPlayer = 1;
        /** to the big player */
        public static final int showBigPlayer = 2;
        /** drag of the small player (dx, dy) */
        public static final int dragSmallPlayer = 4;
        public static final int playNext = 5; // next
        public static final int playPrevious = 6; // previous
        public static final int openBookDetail = 7; // open the book detail
        public static final int playStateChanged = 8; // play state changed (boolean)
        public static final int addFavorite = 9; // add favorite
        public static final int removeFavorite = 10; // remove favorite
    }

    public static class Modules {
        public static class Ids {
            public static final int download = 1;
        }

        public static class ModuleIds {
            public static final int playService = 2;
        }
    }

    public static class CodeGroups {
        public static class CodeValues {
            /** DecodeManager download type of the APK download dialog. */
            public static final int apkDownloadType = 3;
        }
    }

    public static class SpiderServiceInfo {
        public static final String spiderServiceClass = "com.melsabex.app.hearfun.service.SpiderService";
        public static final boolean spiderServiceEnabled = true;
    }
}
