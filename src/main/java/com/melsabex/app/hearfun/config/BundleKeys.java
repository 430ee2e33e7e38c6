package com.melsabex.app.hearfun.config;

public class BundleKeys {

    /** Keys of a spider task's request Bundle (written by BookTask, read by SpiderTaskHandler). */
    public static class RequestKeys {
        public static final String URL = "url";
        public static final String METHOD = "method";
        public static final String PAGE = "page";
        public static final String INDEX = "index";
    }

    public static class Dirs {
        public static final String downloadDirKey = "download_dir";
    }

    /** Names of online parameters holding remote switches (see MyApplication.isNotCurrentBuild). */
    public static class SwitchKeys {
        public static final String featureOneKey = "switch_one";
        public static final String featureTwoKey = "switch_two";
        public static final String featureThreeKey = "switch_three";
    }
}
