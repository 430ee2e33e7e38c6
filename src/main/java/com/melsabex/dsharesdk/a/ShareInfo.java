package com.melsabex.dsharesdk.a;

/**
 * A platform's registration. redirectUrl and scope are read only by the Weibo platform.
 */
public class ShareInfo {
    String appId;
    String redirectUrl;
    String scope;

    public ShareInfo(String appId) {
        this.appId = appId;
    }
}
