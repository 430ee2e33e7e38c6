// Stand-in for the ad SDK entry that AgActivity and Amwam hand their events to. It shows no ad:
// broadcasts are ignored and the back event (code 2) finishes the activity.
package com.melsabex.app.hearfun.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Om {
    private static Om instance;

    public static synchronized Om getInstance(Context context) {
        if (instance == null) {
            instance = new Om();
        }
        return instance;
    }

    public void onBroadcast(Intent intent, String tag) {
    }

    public void onActivityEvent(Activity activity, int code, String tag) {
        if (code == 2) {
            activity.finish();
        }
    }
}
