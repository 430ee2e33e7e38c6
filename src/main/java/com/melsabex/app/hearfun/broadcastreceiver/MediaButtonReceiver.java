/*
 * Turns a media-button broadcast into one PlayControl call per key release. Handled keys stop
 * ordered broadcasts from going further.
 */
package com.melsabex.app.hearfun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.melsabex.app.hearfun.manager.PlayControl;

/**
 * Headset and media keys to PlayService's commands.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_UP counts. A press sends both a down and an up event, and acting on both
        // would toggle pause twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) return;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // what 148: PlayService toggles pause
                PlayControl.togglePause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlayControl.resumePlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlayControl.pausePlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                PlayControl.stopPlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayControl.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayControl.playPrevious();
                break;
            default:
                // Keys not listed return before the abort, so the broadcast keeps going to other
                // receivers.
                return;
        }
        // Only an ordered broadcast can be aborted. Stopping it keeps lower-priority receivers
        // from acting on the same press.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
