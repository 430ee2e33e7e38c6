/*
 * Shares a web-page link to the app's store listing through the share SDK, using the current
 * activity. A platform name selects the SDK platform and its extra flags. When the platform cannot
 * be obtained or the share fails to start, the error is logged and no exception reaches the
 * caller.
 */
package com.melsabex.app.hearfun.util;

import android.app.Activity;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.dsharesdk.a.Platform;
import com.melsabex.dsharesdk.a.PlatformManager;
import com.melsabex.dsharesdk.a.QQPlatform;
import com.melsabex.dsharesdk.a.ShareException;
import com.melsabex.dsharesdk.a.ShareListener;
import com.melsabex.dsharesdk.a.ShareParams;
import com.melsabex.dsharesdk.a.WechatPlatform;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

/**
 * Shares the app's store page: "qq" to QQ zone, "wechat" to WeChat moments. The result comes to
 * the listener.
 */
public class ShareHelper {
    /**
     * Created on the first share and reused by every later share.
     */
    private static PlatformManager platformManager;

    public static void share(String platformName, ShareListener listener) {
        MyApplication app = MyApplication.getInstance();
        if (platformManager == null) {
            platformManager = new PlatformManager(app);
        }
        // The share starts from whatever activity is on top of the stack.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        ShareParams params = new ShareParams();
        params.type = ShareParams.ShareType.WEB;
        params.appName = app.getString(R.string.app_name);
        // The title and the text are both the app's name.
        params.title = params.appName;
        params.text = params.appName;
        params.targetUrl = "market://details?id=" + app.getPackageName();
        if ("qq".equals(platformName)) {
            // Only "qq" and "wechat" get extra flags; other names are passed to getPlatform
            // without any.
            params.putExtraInt(QQPlatform.TYPE_KEY, QQPlatform.TYPE_ZONE);
        } else if ("wechat".equals(platformName)) {
            params.putExtraBoolean(WechatPlatform.KEY_SHARE_TO_FRIENDS, true);
        }
        try {
            // A ShareException from getPlatform or share is caught and logged here, and the
            // listener is never set or called in that case.
            Platform platform = platformManager.getPlatform(platformName);
            platform.setListener(listener);
            platform.share(activity, params);
        } catch (ShareException e) {
            AppLog.error(e);
        }
    }
}
