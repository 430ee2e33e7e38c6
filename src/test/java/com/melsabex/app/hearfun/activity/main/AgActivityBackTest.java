package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

/** AgActivity hands its events to the ad SDK's entry, Om: creation keeps it open, back finishes it. */
@RunWith(AppTestRunner.class)
public class AgActivityBackTest {

    @Test
    public void backEventFinishesTheActivity() {
        AgActivity activity = Robolectric.buildActivity(AgActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
