package com.melsabex.dsharesdk.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform registrations by platform name; a platform with none refuses to be created.
 */
public class ShareInfoManager {
    private static final ShareInfoManager INSTANCE = new ShareInfoManager();

    private final Map<String, ShareInfo> infos = new HashMap<String, ShareInfo>();

    public static ShareInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putShareInfo(String platformName, ShareInfo info) {
        infos.put(platformName, info);
    }

    public synchronized ShareInfo getShareInfo(String platformName) {
        return infos.get(platformName);
    }
}
