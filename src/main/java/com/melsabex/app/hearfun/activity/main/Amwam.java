/*
 * Passes each received broadcast intent, tagged "q", to the Om singleton for the receiving
 * context.
 */
package com.melsabex.app.hearfun.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Amwam extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Om.getInstance(context).onBroadcast(intent, "q");
    }
}
