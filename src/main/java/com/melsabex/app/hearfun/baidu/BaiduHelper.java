package com.melsabex.app.hearfun.baidu;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

public class BaiduHelper {

    /** System property naming the PCS server origin; defaults to the site's. */
    public static final String PCS_URL_SETTING = "hearfun.pcs.url";

    /**
     * Must run on the main thread: the client's callback handler binds to the first caller's looper.
     */
    public static void init() {
        BaiduPcsClient.getInstance();
        ImageLoaderConfig.PcsToken.setToken(RemoteConfig.getBaiduPcsToken());
    }

    /** Puts the configured PCS origin in front of the REST path of a PCS address. */
    static String pcsUrl(String url) {
        String base = System.getProperty(PCS_URL_SETTING, AppConstants.ApiConstants.ApiDefaults.HOST);
        return base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
