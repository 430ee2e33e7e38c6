/*
 * Shares through Android's system chooser: share builds one ACTION_SEND intent whose MIME type and
 * extras follow params.type, copies any params.extras onto it and starts a chooser titled in
 * Chinese. Text goes as EXTRA_TEXT and EXTRA_TITLE, and a local image file goes as a file Uri in
 * EXTRA_STREAM. A generic file goes to an optional target component. On Android N and later, a
 * File gets a content Uri that getVideoUri finds or creates in the video MediaStore, with a file
 * Uri as the fallback.
 */
package com.melsabex.dsharesdk.a;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Method;

public class LocalPlatform extends Platform {
    public LocalPlatform(Context context, String name) {
        super(context, name);
    }

    private static Uri getVideoUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{filePath}, null);

        Uri uri = null;
        if (cursor != null) {
            // Only the first matching row is used when several rows share the same path.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    @Override
    public boolean share(Activity activity, ShareParams params) throws ShareException {
        // Unsupported types throw before any intent is sent; every other branch reaches
        // startActivity, so share never returns false.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (ShareParams.ShareType.TEXT == params.type) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, params.text);
            intent.putExtra(Intent.EXTRA_TITLE, params.title);
        } else if (ShareParams.ShareType.IMAGE == params.type
                || ShareParams.ShareType.TEXT_AND_IMAGE == params.type) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, params.title);
            intent.putExtra(Intent.EXTRA_TEXT, params.text);
            if (ShareParams.ImageType.LOCAL_URL == params.imageType) {
                File image = params.imagePath == null ? null : new File(params.imagePath);
                if (image != null && image.exists() && image.isFile()) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                }
            } else {
                // Any image type other than LOCAL_URL, null included, throws here even though the
                // title and text were already put on the intent.
                throw ShareException.imageTypeUnsupported(params.imageType);
            }
        } else if (ShareParams.ShareType.FILE == params.type) {
            // A missing "ComponentName" entry yields null, and setComponent(null) leaves the
            // intent open to every app that matches the MIME type.
            ComponentName component = params.getExtras().getParcelable("ComponentName");
            intent.setType(params.mimeType);//此处可发送多种文件
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TITLE, params.title);
            intent.putExtra(Intent.EXTRA_TEXT, params.text);
            Parcelable uri;
            // A Parcelable such as a ready Uri is passed through untouched and a File is
            // converted; anything else, null included, fails both isInstance checks and throws
            // fileTypeUnsupported.
            if (Parcelable.class.isInstance(params.file)) {
                uri = (Parcelable) params.file;
            } else if (File.class.isInstance(params.file)) {
                File file = (File) params.file;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = getVideoUri(context, file);
                    if (uri == null) {
                        //允许直接对外暴露 file:// Uri
                        try {
                            // The StrictMode method is looked up by reflection; if the lookup or
                            // the call fails, the exception is dropped and the file Uri is still
                            // used.
                            Method method = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                            method.invoke(null);
                        } catch (Exception e) {

                        }

                        uri = Uri.fromFile(file);
                    }
                } else {
                    uri = Uri.fromFile(file);
                }
            } else {
                throw ShareException.fileTypeUnsupported(params.file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);//传输图片或者文件 采用流的方式
        } else {
            throw ShareException.shareTypeUnsupported(params.type);
        }
        // Caller extras are copied last, so they can overwrite the title, text or stream set
        // above, and they also bring the "ComponentName" entry into the intent.
        if (params.extras != null) {
            intent.putExtras(params.extras);
        }
        activity.startActivity(Intent.createChooser(intent, "分享到"));
        return true;
    }
}
