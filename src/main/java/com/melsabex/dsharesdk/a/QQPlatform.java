/*
 * Shares to QQ friends or Qzone through the Tencent SDK and turns its callbacks into Platform
 * notifications. The constructor requires a ShareInfo for the name and creates the Tencent
 * instance from its appId. share reads the target from extras["type_key"], fills that same extras
 * Bundle with QQ keys and hands it to shareToQQ or shareToQzone along with shareUiListener. The
 * class's own IUiListener methods handle login: onComplete stores the token and openid via
 * handleAuthResponse, then fetchUserInfo loads the profile and reports it through notifyResult.
 */
package com.melsabex.dsharesdk.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own callbacks handle an auth response carrying access_token, expires_in and openid. Share
 * results go through shareUiListener instead.
 */
public class QQPlatform extends Platform implements IUiListener {

    /**
     * share reads this key with getInt, so a missing entry gives 0, matches neither target and
     * ends in the unsupported-target exception.
     */
    public static String TYPE_KEY = "type_key";//分享到QQ好友还是QQ空间的key
    public static int TYPE_FRIEND = 1;//QQ好友
    public static int TYPE_ZONE = 2;//QQ空间


    /**
     * Share callbacks: an SDK error becomes notifyFailure with its code, message and detail,
     * completion becomes notifyResult with code 1 and no UserInfo, and a cancel is reported
     * through notifySuccess.
     */
    private IUiListener shareUiListener = new IUiListener() {


        @Override
        public void onError(UiError uiError) {
            notifyFailure(new ShareError(uiError.errorCode, uiError.errorMessage, uiError.errorDetail));

        }

        @Override
        public void onComplete(Object response) {
            notifyResult(1, name + "分享成功", null);
        }

        @Override
        public void onCancel() {
            notifySuccess();
        }
    };
    private Tencent tencentApi;

    /**
     * Throws notConfigured when ShareInfoManager has no entry for the name, so PlatformManager
     * caches nothing for it.
     */
    public QQPlatform(Context context, String name) throws ShareException {
        super(context, name);

        ShareInfo shareInfo = ShareInfoManager.getInstance().getShareInfo(name);
        if (shareInfo == null) {
            throw ShareException.notConfigured(name);
        }
        tencentApi = Tencent.createInstance(shareInfo.appId, context);
    }

    /**
     * Runs after handleAuthResponse. With no Tencent instance or an invalid session it returns
     * without any notification. The fetched profile fills the same UserInfo that already holds the
     * uid.
     */
    private void fetchUserInfo(final UserInfo userInfo) {
        if (tencentApi == null || !tencentApi.isSessionValid()) {
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object jsonObject) {
                // A null userInfo makes each callback a no-op. A missing JSON key throws
                // JSONException, which is only logged, so no result is sent and the fields set
                // before the failure stay set.
                if (userInfo != null) {
                    JSONObject userInfoJson = (JSONObject) jsonObject;
                    try {
                        userInfo.setNickName(userInfoJson.getString("nickname"));
                        userInfo.setAvatarBig(userInfoJson.getString("figureurl_qq_2"));
                        userInfo.setAvatarSmall(userInfoJson.getString("figureurl_qq_1"));
                        userInfo.setCity(userInfoJson.getString("city"));
                        userInfo.setProvince(userInfoJson.getString("province"));
                        userInfo.setSex(userInfoJson.getString("gender"));
                        notifyResult(1, name + " 登录成功", userInfo);
                    } catch (JSONException e) {
                        LogUtil.log(e);
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Profile errors and cancels still report code 1, since the login itself
                // succeeded, but they carry no UserInfo.
                if (userInfo != null) {

                    notifyResult(1, name + " 登录成功,获取用户信息失败", null);
                }
            }

            @Override
            public void onCancel() {
                if (userInfo != null) {

                    notifyResult(1, name + " 登录成功,获取用户信息失败", null);
                }
            }
        };

        com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(context, tencentApi.getQQToken());
        info.getUserInfo(listener);
    }

    /**
     * The token and openid are stored on the Tencent instance only when all three strings are
     * non-empty, while the uid is set from openid either way. A missing key throws JSONException,
     * which is caught and logged and also skips setUid.
     */
    private void handleAuthResponse(JSONObject response, UserInfo userInfo) {
        try {
            String accessToken = response.getString("access_token");
            String expire = response.getString("expires_in");
            String openId = response.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expire)
                    && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(accessToken, expire);
                tencentApi.setOpenId(openId);
            }
            userInfo.setUid(openId);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    public void onCancel() {
        super.notifySuccess();
    }

    @Override
    public void onError(UiError e) {
        notifyFailure(new ShareError(e.errorCode, e.errorMessage, e.errorDetail));
    }

    @Override
    public void onComplete(Object response) {
        // A null response or an empty JSON object reports code -1 and stops before any token
        // handling; {} has length 0 and takes the second branch.
        if (response == null) {
            notifyResult(-1, name + " 返回为null，登录失败", null);
            return;
        }
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            notifyResult(-1, name + " 返回为空,登录失败", null);
            return;
        }
        UserInfo userInfo = new UserInfo();
        handleAuthResponse(jsonResponse, userInfo);
        fetchUserInfo(userInfo);
    }

    /**
     * Writes into params.extras itself, so the keys added here stay in the caller's Bundle; a null
     * extras throws extraMissing.
     */
    @Override
    public boolean share(Activity activity, ShareParams params) throws ShareException {
        Bundle extras = params.extras;
        if (extras == null) {
            throw ShareException.extraMissing(name);
        }

        int type = extras.getInt(TYPE_KEY);
        ShareParams.ShareType shareType = params.type;

        // For friends, text and text-and-image both use req_type 1, image uses 5, and every other
        // type, WEB and FILE included, falls back to 1.
        if (TYPE_FRIEND == type) {//分享到QQ好友
            if (ShareParams.ShareType.TEXT_AND_IMAGE == shareType
                    || ShareParams.ShareType.TEXT == shareType) {
                extras.putInt("req_type", 1);
            } else if (ShareParams.ShareType.IMAGE == shareType) {
                extras.putInt("req_type", 5);
            } else {
                extras.putInt("req_type", 1);
            }

            String imageKey="";//键
            ShareParams.ImageType imageType=params.imageType;
            // The image path goes under imageLocalUrl or imageUrl according to the image type.
            // With BITMAP or a null type no image key is written, which throws only for IMAGE and
            // TEXT_AND_IMAGE shares.
            if (ShareParams.ImageType.LOCAL_URL == imageType) {
                //手机本地存储文件的地址
                imageKey="imageLocalUrl";
                extras.putString(imageKey, params.imagePath);
            } else if (ShareParams.ImageType.NET_URL ==imageType) {
                //图片的网络url
                imageKey="imageUrl";
                extras.putString(imageKey, params.imagePath);
            } else {
                if (ShareParams.ShareType.IMAGE == shareType
                        || ShareParams.ShareType.TEXT_AND_IMAGE == shareType) {
                    throw ShareException.imageTypeUnsupported(imageType);
                }
            }
            extras.putString("title", params.title);
            extras.putString("summary", params.text);
            extras.putString("targetUrl", params.targetUrl);
            extras.putString("appName", params.appName);
            tencentApi.shareToQQ(activity, extras, shareUiListener);
        } else if (TYPE_ZONE == type) {//分享到QQ空间
            if (ShareParams.ShareType.TEXT_AND_IMAGE == shareType
                    || ShareParams.ShareType.TEXT == shareType) {
                extras.putInt("req_type", 1);
            } else if (ShareParams.ShareType.IMAGE == shareType) {
                extras.putInt("req_type", 5);
            } else {
                extras.putInt("req_type", 1);
            }

            extras.putString("title", params.title);
            extras.putString("summary", params.text);
            extras.putString("targetUrl", params.targetUrl);
            ArrayList<String> imageUrl = new ArrayList<String>();
            if (!TextUtils.isEmpty(params.imagePath)) {
                imageUrl.add(params.imagePath);
            }
            extras.putStringArrayList("imageUrl", imageUrl);

            tencentApi.shareToQzone(activity, extras, shareUiListener);
        } else {
            throw new ShareException("Share type is not support.[only support QQ or QQZONE]");
        }
        return true;
    }
}
