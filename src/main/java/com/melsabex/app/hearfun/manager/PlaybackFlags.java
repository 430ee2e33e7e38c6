package com.melsabex.app.hearfun.manager;

import android.content.Context;
import android.content.Intent;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.PlayService;

/**
 * Sleep-timer and chapter-countdown commands to PlayService, and the "playback stopped" flag.
 */
public class PlaybackFlags {
    private static boolean stopped;

    public static void set(boolean playbackStopped) {
        stopped = playbackStopped;
    }

    private static void send(int what, Object data, Integer data1) {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, what);
        if (data instanceof Integer) {
            intent.putExtra(AppConstants.IntentExtras.dataKey, (Integer) data);
        } else if (data instanceof Boolean) {
            intent.putExtra(AppConstants.IntentExtras.dataKey, (Boolean) data);
        }
        if (data1 != null) {
            intent.putExtra(AppConstants.IntentExtras.data1Key, data1.intValue());
        }
        context.startService(intent);
    }

    /** Pauses playback after totalMs, counted in steps of intervalMs. */
    public static void startExitTimer(int intervalMs, int totalMs) {
        send(220, totalMs, intervalMs);
    }

    public static void stopExitTimer(boolean stopService) {
        send(221, stopService, null);
    }

    public static void updateExitTime(int totalMs) {
        send(223, totalMs, null);
    }

    /** Stops after count more chapters. */
    public static void startExitChapter(int count) {
        send(224, count, null);
    }

    public static void stopExitChapter() {
        send(225, null, null);
    }

    /** A running countdown keeps its count on 224, so it is stopped and started anew. */
    public static void updateExitChapter(int count) {
        stopExitChapter();
        startExitChapter(count);
    }
}
