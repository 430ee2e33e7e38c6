/*
 * Shares to Weibo through the Sina SDK object made in the constructor from the configured appId.
 * share packs text and/or a bitmap into a message, wraps it in a request keyed by the current time
 * and sends it through one of two weiboApi.a overloads, chosen by weiboApi.a() and weiboApi.b().
 * The second overload also takes auth info from ShareInfo and a stored access token. Its callback
 * saves any new token to SharedPreferences, and loadAccessToken reads it back on later shares.
 */
package com.melsabex.dsharesdk.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

public class WeiboPlatform extends Platform {
    private static final String TAG = "com.melsabex.dsharesdk.a.n";

    private com.sina.weibo.sdk.api.share.d weiboApi;

    /**
     * Throws notConfigured when no ShareInfo exists; otherwise the three SDK calls run in this
     * order before any share can happen.
     */
    public WeiboPlatform(Context context, String name) throws ShareException {
        super(context, name);
        ShareInfo config = ShareInfoManager.getInstance().getShareInfo(name);
        if (config == null) {
            throw ShareException.notConfigured(name);
        }
        com.sina.weibo.sdk.d.d.a();
        weiboApi = com.sina.weibo.sdk.api.share.j.a(context, config.appId);
        weiboApi.c();
    }

    /**
     * Returns null only for a null context. With nothing saved, the strings read as empty and the
     * long as 0, so share passes an empty token rather than null.
     */
    private static com.sina.weibo.sdk.a.b_2 loadAccessToken(Context context) {
        com.sina.weibo.sdk.a.b_2 token = null;
        if (context == null) {
            return null;
        }

        token = new com.sina.weibo.sdk.a.b_2();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.c(pref.getString("refresh_token", ""));
        token.a(pref.getLong("expires_in", 0));
        return token;
    }

    /**
     * Writes the same four keys that loadAccessToken reads, and does nothing for a null context or
     * token; commit writes synchronously on the calling thread.
     */
    public static void saveAccessToken(Context context, com.sina.weibo.sdk.a.b_2 token) {
        if (context == null) {
            return;
        }
        if (token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("uid", token.a());
        edit.putString("access_token", token.b());
        edit.putString("refresh_token", token.c());
        edit.putLong("expires_in", token.d());
        edit.commit();
    }

    @Override
    public boolean share(Activity activity, ShareParams params) throws ShareException {
        com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();

        if (ShareParams.ShareType.TEXT == params.type) {
            TextObject textObject = new TextObject();
            textObject.g = params.text;
            message.a = textObject;

        } else if (ShareParams.ShareType.IMAGE == params.type) {
            ImageObject imageObject = new ImageObject();
            // Image-only shares accept only the BITMAP image type; any other image type, null
            // included, throws.
            if (ShareParams.ImageType.BITMAP == params.imageType) {
                imageObject.a(params.bitmap);
                message.b = imageObject;
            } else {
                throw ShareException.imageTypeUnsupported(params.imageType);
            }
        } else if (ShareParams.ShareType.TEXT_AND_IMAGE == params.type) {
            // Text-and-image attaches params.bitmap whatever imageType says.
            TextObject textObject = new TextObject();
            textObject.g = params.text;
            message.a = textObject;

            ImageObject imageObject = new ImageObject();
            imageObject.a(params.bitmap);
            message.b = imageObject;
        } else {
            throw ShareException.shareTypeUnsupported(params.type);
        }
        com.sina.weibo.sdk.api.share.f request = new com.sina.weibo.sdk.api.share.f();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = message;


        // The two-argument call is used only when weiboApi.a() is true and weiboApi.b() is at
        // least 10351; otherwise the request goes out with auth info and the stored token.
        if (weiboApi.a() && weiboApi.b() >= 10351) {
            return weiboApi.a(activity, request);
        }

        // The ShareInfo is looked up again here; the constructor has already required it to exist.
        ShareInfo shareInfo = ShareInfoManager.getInstance().getShareInfo(name);
        com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(context, shareInfo.appId,
                shareInfo.redirectUrl, shareInfo.scope);
        com.sina.weibo.sdk.a.b_2 accessToken = loadAccessToken(context);
        String token = "";
        if (accessToken != null) {
            token = accessToken.b();
        }
        return weiboApi.a(activity, request, authInfo, token, new com.sina.weibo.sdk.a.c_2() {

            @Override
            public void a(Bundle values) {
                // Only this Bundle callback saves a token; the error and cancel callbacks just
                // log.
                com.sina.weibo.sdk.a.b_2 newToken = com.sina.weibo.sdk.a.b_2.a(values);
                saveAccessToken(context, newToken);
                LogUtil.log("onAuthorizeComplete");
            }

            @Override
            public void a(com.sina.weibo.sdk.c.b_2 error) {
                LogUtil.log(error);
            }

            @Override
            public void a() {
                LogUtil.log("onAuthorize Cancel");
            }
        });
    }
}
