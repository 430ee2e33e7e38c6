// Stand-in for Tencent MTA's helpers (com.tencent.stat.common.StatUtil).
package com.tencent.stat.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class StatUtil {
    private static final AtomicInteger sequence = new AtomicInteger();

    /** Puts the value only when it is not empty. */
    public static void jsonPut(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }

    public static int getNextSequenceIndex(Context context) {
        return sequence.incrementAndGet();
    }

    public static String getAppVersion(Context context) {
        // This is always null in this stub; the MTA helper reports the app's version name.
        return null;
    }

    public static int getIaFlag(Context context) {
        return 0;
    }
}
