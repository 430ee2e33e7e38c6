/*
 * Turns the notification's broadcast into a launch of BookDetailActivity for the playing book.
 */
package com.melsabex.app.hearfun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.config.AppConstants;

/**
 * Opens the playing book (its chapter list at the playing chapter) when the notification is
 * tapped while the app runs.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static String actionName = "com.mfday.but.persist.hearfun.broadcastreceiver.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents whose what extra is not whatOpenPlayingBook, and any without a book url, are
        // ignored.
        if (intent == null || AppConstants.IntentExtras.whatOpenPlayingBook
                != intent.getIntExtra(AppConstants.IntentExtras.whatKey, -1)) {
            return;
        }
        String bookUrl = intent.getStringExtra(AppConstants.IntentExtras.data1Key);
        if (bookUrl == null) return;
        String bookName = intent.getStringExtra(AppConstants.IntentExtras.data2Key);
        int chapterIndex = intent.getIntExtra(AppConstants.IntentExtras.dataKey, -1);
        // A chapter index of 0 or more opens at that chapter with first argument 1, otherwise 0 is
        // passed. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no activity
        // task.
        BookDetailActivity.start(chapterIndex >= 0 ? 1 : 0, chapterIndex, bookUrl, bookName,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
