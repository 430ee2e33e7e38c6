package com.melsabex.dsharesdk.platform;

/**
 * One platform's registration: its name as Platform.createPlatform knows it ("qq", "wechat",
 * "sina", "local") and the app id it was issued.
 */
public class PlatformConfig {
    private final String name;
    private final String appId;

    public PlatformConfig(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }
}
