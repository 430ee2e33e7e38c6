/*
 * Shares to WeChat through a Tencent SDK object set up in the constructor from the configured
 * appId. Construction throws when no ShareInfo exists or when wxApi.a() returns false. share
 * builds a message object for text, an image or a web page and attaches a 150x150 PNG thumbnail
 * for images and pages. It tags the request with a type-plus-time transaction string, picks scene
 * 1 or 0 from a boolean extra and returns what wxApi.a(req) returns. decodeBitmap loads local or
 * network images for thumbnails, and compressThumb turns them into bytes.
 */
package com.melsabex.dsharesdk.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WechatPlatform extends Platform {

    public static String KEY_SHARE_TO_FRIENDS = "share_to_friends";

    private com.tencent.a.a.f.b_2 wxApi;

    public WechatPlatform(Context context, String name) throws ShareException {
        super(context, name);
        ShareInfo config = ShareInfoManager.getInstance().getShareInfo(name);
        if (config == null) {
            throw ShareException.notConfigured(name);
        }
        wxApi = com.tencent.a.a.f.e.a(context, config.appId, false);
        wxApi.a(config.appId);
        if (!wxApi.a()) {
            throw ShareException.notInstalled(name);
        }
    }

    /**
     * Returns null for BITMAP or null image types, for files or streams that don't decode, and
     * when the URL can't be opened. The network branch blocks the calling thread until the
     * download ends.
     */
    private Bitmap decodeBitmap(String imagePath, ShareParams.ImageType imageType) {
        if (ShareParams.ImageType.LOCAL_URL == imageType) {
            return BitmapFactory.decodeFile(imagePath);
        } else if (ShareParams.ImageType.NET_URL == imageType) {
            try {
                URL url = new URL(imagePath);
                InputStream bitmapStream = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
                bitmapStream.close();
                return bitmap;
            } catch (IOException e) {
                LogUtil.log(e);
            }
        }
        return null;
    }

    /**
     * Appends the current time in milliseconds to the type, so type "img" at 12345 ms gives
     * "img12345"; a null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses before recycling, since a recycled bitmap can no longer be compressed. PNG is
     * lossless, so the quality value of 100 does not change the output.
     */
    private byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        byte[] content = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bitmap.recycle();
        }
        content = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;

    }

    @Override
    public boolean share(Activity activity, ShareParams params) throws ShareException {
        // A null extras throws extraMissing even for text shares, because the scene flag is read
        // from it.
        Bundle extras = params.extras;
        if (extras == null) {
            throw ShareException.extraMissing(name);
        }

        com.tencent.a.a.d.h wxMessage = new com.tencent.a.a.d.h();

        com.tencent.a.a.d.d.a_2 req = new com.tencent.a.a.d.d.a_2();

        ShareParams.ShareType shareType = params.type;

        // Text shares set the title and description here and rely on the assignment after the
        // branches to set req.c.
        if (ShareParams.ShareType.TEXT == shareType) {
            com.tencent.a.a.d.j textObj = new com.tencent.a.a.d.j();
            textObj.a = params.text;
            wxMessage.e = textObj;
            wxMessage.b = params.title;
            wxMessage.c = params.text;
            req.a = buildTransaction("text");
        } else {
            if (ShareParams.ShareType.IMAGE == shareType) {
                ShareParams.ImageType imageType = params.imageType;
                Bitmap bitmap=null;
                // BITMAP needs a non-null params.bitmap, which serves as both the shared image and
                // the thumbnail source.
                if (ShareParams.ImageType.BITMAP == imageType) {
                   bitmap=params.bitmap;
                   if(bitmap==null){
                       throw new ShareException(getName()+" share bitmap is null");
                   }
                    com.tencent.a.a.d.g wechatImage = new com.tencent.a.a.d.g(bitmap);
                    wxMessage.e = wechatImage;
                } else if (ShareParams.ImageType.LOCAL_URL == imageType) {
                    // The image itself is passed by path, but the file must still exist and
                    // decode, because the decoded bitmap is needed for the thumbnail.
                    String path = params.imagePath;
                    File file = new File(path);
                    if (!file.exists()) {
                        throw new ShareException(name + " share image not exists.[path=" + path + "]");
                    }
                    com.tencent.a.a.d.g imageObject = new com.tencent.a.a.d.g();
                    // 设置本地图
                    imageObject.a(path);
                    wxMessage.e = imageObject;
                     bitmap = decodeBitmap(path, imageType);
                    if (bitmap == null) {
                        throw new ShareException(name + " share image not decodable.[path=" + path + "]");
                    }
                } else if (ShareParams.ImageType.NET_URL == imageType) {
                    throw ShareException.imageTypeUnsupported(imageType);
                }else{
                    throw ShareException.imageTypeUnsupported(imageType);
                }
                // The thumbnail is forced to 150x150, so non-square images are stretched. The
                // source bitmap is recycled here, including the caller's params.bitmap, unless an
                // immutable 150x150 source came back as the thumbnail itself.
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                if (thumbBitmap != bitmap) {
                    bitmap.recycle();
                }
                // 设置缩略图
                wxMessage.d = compressThumb(thumbBitmap, true);
                req.a = buildTransaction("img");
            } else if (ShareParams.ShareType.WEB == shareType) {
                com.tencent.a.a.d.k webpage = new com.tencent.a.a.d.k();
                webpage.a = params.targetUrl;
                wxMessage.e = webpage;
                wxMessage.b = params.title;
                wxMessage.c = params.text;
                // For a web page the thumbnail is optional. params.bitmap is used first, then
                // imagePath decoded by imageType, and if both give null the page is sent without a
                // thumbnail; the source bitmap is recycled after scaling here too.
                Bitmap bitmap = params.bitmap;
                if (bitmap == null) {
                    bitmap = decodeBitmap(params.imagePath, params.imageType);
                }
                if (bitmap != null) {
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    if (thumbBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    // 设置缩略图
                    wxMessage.d = compressThumb(thumbBitmap, true);
                }
                req.a = buildTransaction("webpage");
            } else {
                throw ShareException.shareTypeUnsupported(shareType);
            }
            req.c = wxMessage;
        }

        // A missing key reads as false, so scene 0 is the default and only true gives 1.
        boolean isShareToFriends = extras.getBoolean(KEY_SHARE_TO_FRIENDS);

        int scene = isShareToFriends ? 1 : 0;
        req.c = wxMessage;
        req.d = scene;
        return wxApi.a(req);
    }

    public com.tencent.a.a.f.b_2 getApi(){
        return wxApi;
    }
}
