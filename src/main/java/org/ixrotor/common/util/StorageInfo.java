package org.ixrotor.common.util;

import android.content.Context;
import android.os.Environment;

/**
 * Whether external storage can be written at the time of the call.
 */
public class StorageInfo {

    public boolean sdcardAvailable;

    private StorageInfo(Context context) {
        sdcardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }

    public static StorageInfo getInstance(Context context) {
        return new StorageInfo(context);
    }
}
