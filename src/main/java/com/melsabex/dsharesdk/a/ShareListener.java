package com.melsabex.dsharesdk.a;

/**
 * Share and sign-in results, delivered by ShareHandler. onSuccess is what a platform reports when
 * the user leaves the share without completing it; onResult carries a completed share or sign-in.
 */
public interface ShareListener {
    void onSuccess(Platform platform);

    void onFailure(Platform platform, ShareError error);

    void onResult(Platform platform, int code, String message, UserInfo userInfo);
}
