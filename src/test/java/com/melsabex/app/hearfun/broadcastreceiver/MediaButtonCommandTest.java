/*
 * Sends ACTION_MEDIA_BUTTON as an ordered broadcast carrying a KeyEvent, then searches the
 * services the app started in response for a PlayService command intent, whose what extra names
 * the command.
 */
package com.melsabex.app.hearfun.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.PlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A headset or media key, broadcast as the system does, becomes a PlayService command. */
@RunWith(AppTestRunner.class)
public class MediaButtonCommandTest {

    /**
     * Idles the main looper and clears started services first, so only intents caused by this
     * press are searched; returns the first intent with PlayService's action, or null if the press
     * started none.
     */
    private static Intent press(int action, int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        // The second idle lets the receiver run and its service start be recorded before the
        // started services are read.
        app.sendOrderedBroadcast(key, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (PlayService.ACTION_PLAY_SERVICE.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void onlyTheReleaseOfAKnownKeyIsACommand() {
        assertNull(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertNull(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Releases of the next and pause keys map to what codes 150 and 146, while a key-down or a
        // volume key gives no command.
        assertEquals(150, press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)
                .getIntExtra(AppConstants.IntentExtras.whatKey, -1));
        assertEquals(146, press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)
                .getIntExtra(AppConstants.IntentExtras.whatKey, -1));
    }
}
