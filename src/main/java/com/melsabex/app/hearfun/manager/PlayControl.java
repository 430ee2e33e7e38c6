/*
 * Static front end for playback that steers PlayService through start-service intents, each
 * limited to this app's package. startPlayback also attaches the PlayEntity to play and reports
 * its book name first. The class also holds the site and API base URLs as mutable statics.
 */
package com.melsabex.app.hearfun.manager;

import android.content.Context;
import android.content.Intent;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.app.hearfun.analytics.EventReporter;

// 播放控制
public class PlayControl {

    /**
     * Both URLs are public, non-final statics, so any code can replace them at run time;
     * apiBaseUrl starts from the configured default.
     */
    public static String siteUrl = "http://www.520tingshu.com/";
    public static String apiBaseUrl = AppConstants.ApiConstants.ApiDefaults.home56Url;

    /**
     * Every control method sends PlayService an explicit intent carrying a what code. The codes
     * are those PlayService's switch reads: 146 pause, 147 resume, 148 toggle pause, 149 previous,
     * 150 next, 151 stop and 152 start.
     */
    public static void playPrevious() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        // Setting the package makes the action intent explicit, which newer Android releases
        // require for starting services.
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 149);
        context.startService(intent);
    }

    /**
     * Sends code 148, so PlayService chooses between pausing and resuming from its own state.
     */
    public static void togglePause() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 148);
        context.startService(intent);
    }

    public static void playNext() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 150);
        context.startService(intent);
    }

    public static void stopPlayback() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 151);
        context.startService(intent);
    }

    public static void resumePlayback() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 147);
        context.startService(intent);
    }

    /**
     * playEntity must not be null, because its book name is read for the report before the intent
     * is built. The entity then travels under the data extra together with code 152.
     */
    public static void startPlayback(PlayEntity playEntity) {
        // 报告书籍名称
        EventReporter.reportName(playEntity.getCurBookName());

        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.dataKey, playEntity);
        intent.putExtra(AppConstants.IntentExtras.whatKey, 152);
        context.startService(intent);
    }

    /**
     * Code 146 always pauses, unlike togglePause.
     */
    public static void pausePlayback() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentExtras.whatKey, 146);
        context.startService(intent);
    }
}
