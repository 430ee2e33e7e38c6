package com.melsabex.dsharesdk;

import android.content.Context;

import com.melsabex.dsharesdk.a.ShareInfo;
import com.melsabex.dsharesdk.a.ShareInfoManager;
import com.melsabex.dsharesdk.platform.PlatformConfig;

/**
 * Entry of the share library: registers the platforms the app shares to, so that
 * PlatformManager can create them.
 */
public class ShareManager {
    private static ShareManager instance;

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public ShareManager addPlatform(PlatformConfig config) {
        ShareInfoManager.getInstance().putShareInfo(config.getName(), new ShareInfo(config.getAppId()));
        return this;
    }
}
