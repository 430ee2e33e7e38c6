/*
 * Takes a start command carrying a book URL, a book name and a chapter index, and passes them on
 * with the open-playing-book code. MyApplication.getProcessState for this package decides where
 * they go: a result of 1 starts the activity for the main action in a new task, and any other
 * value sends a broadcast to the NotificationReceiver action. No state is kept between commands,
 * and both outgoing intents carry the same extras under the same keys.
 */
package com.melsabex.app.hearfun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.broadcastreceiver.NotificationReceiver;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.util.AppLog;

/**
 * Forwards one request, carrying a book URL, a book name and a chapter index, either to the
 * main activity or to NotificationReceiver, depending on the process state of this package.
 */
public class JumpService extends Service {

    public static String persistAction = "com.mfday.but.persist.hearfun.service.jumpservice";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be reached through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.debug("=============================JumpService");
        // A null intent reaches a restarted sticky service and has no extras to forward, so it
        // returns at once.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        String bookUrl = intent.getStringExtra(AppConstants.IntentExtras.data1Key);
        String bookName = intent.getStringExtra(AppConstants.IntentExtras.data2Key);
        // The chapter index falls back to -1 when the extra is absent, and the same default is
        // used in buildBroadcastIntent.
        int chapterIndex = intent.getIntExtra(AppConstants.IntentExtras.dataKey, -1);
        int processState = MyApplication.getProcessState(getPackageName());
        if(1 == processState){
            // A Service is not an activity, so startActivity needs the FLAG_ACTIVITY_NEW_TASK that
            // buildActivityIntent adds.
            startActivity(buildActivityIntent(bookUrl, bookName, chapterIndex));
        }else{
            Intent broadcastIntent = buildBroadcastIntent(intent);
            sendBroadcast(broadcastIntent);
        }

        // Nothing here calls stopSelf, so the service stays started after it forwards a request.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the three extras again from the incoming intent, so the receiver gets the same payload
     * and defaults as the activity path.
     */
    private Intent buildBroadcastIntent(Intent intent) {
        String bookUrl = intent.getStringExtra(AppConstants.IntentExtras.data1Key);
        String bookName = intent.getStringExtra(AppConstants.IntentExtras.data2Key);
        int chapterIndex = intent.getIntExtra(AppConstants.IntentExtras.dataKey, -1);
        Intent nowIntent = new Intent(NotificationReceiver.actionName);
        nowIntent.putExtra(AppConstants.IntentExtras.whatKey, AppConstants.IntentExtras.whatOpenPlayingBook);
        nowIntent.putExtra(AppConstants.IntentExtras.dataKey, chapterIndex);
        nowIntent.putExtra(AppConstants.IntentExtras.data1Key, bookUrl);
        nowIntent.putExtra(AppConstants.IntentExtras.data2Key, bookName);
        return nowIntent;
    }

    /**
     * This is an implicit intent resolved through the main action, and CATEGORY_DEFAULT lets it
     * match filters that declare the default category.
     */
    private Intent buildActivityIntent(String bookUrl, String bookName, int chapterIndex) {
        Intent intent = new Intent(AppConstants.AppInfo.mainActionIntent );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AppConstants.IntentExtras.whatKey, AppConstants.IntentExtras.whatOpenPlayingBook);
        intent.putExtra(AppConstants.IntentExtras.dataKey, chapterIndex);
        intent.putExtra(AppConstants.IntentExtras.data1Key, bookUrl);
        intent.putExtra(AppConstants.IntentExtras.data2Key, bookName);
        return intent;
    }

}
