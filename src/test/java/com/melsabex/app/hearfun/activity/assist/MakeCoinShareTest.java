/*
 * Opens the credits screen through Heard, a MakeCoinActivity subclass that records each share
 * callback before passing it on. The test taps the rows at positions 3 and 4 and drains the main
 * looper. It then checks that no credit was granted, that two settings still return the defaults
 * passed to getInt, and that the first recorded answer came from the qq platform.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.dsharesdk.a.Platform;
import com.melsabex.dsharesdk.a.ShareError;
import com.melsabex.dsharesdk.a.UserInfo;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The share rows of the credits screen: QQ zone and WeChat moments through ShareHelper and the
 * share library, on the SDK stand-ins, which never complete a share.
 */
@RunWith(AppTestRunner.class)
public class MakeCoinShareTest {

    /** The screen itself, with the share answers it hears noted down. */
    public static class Heard extends MakeCoinActivity {
        /**
         * Answers are appended in callback order, so index 0 holds the first one delivered. Each
         * entry joins the platform name and the outcome.
         */
        final List<String> answers = new ArrayList<String>();

        @Override
        public void onFailure(Platform platform, ShareError error) {
            // Every override records the answer first and then calls super, so the screen's own
            // handling still runs.
            answers.add(platform.getName() + " failure");
            super.onFailure(platform, error);
        }

        @Override
        public void onSuccess(Platform platform) {
            answers.add(platform.getName() + " success");
            super.onSuccess(platform);
        }

        @Override
        public void onResult(Platform platform, int action, String message, UserInfo extraInfo) {
            answers.add(platform.getName() + " result");
            super.onResult(platform, action, message, extraInfo);
        }
    }

    @Test
    public void qqAndWechatRowsGrantNothingUncompleted() throws Exception {
        Heard activity = Robolectric.buildActivity(Heard.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.jifen_lv);
        // The balance is read before the taps so that any change they cause shows in the
        // comparison afterwards.
        int credit = CreditManager.getInstance().getCurrentCredit();

        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 4, 4);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(credit, CreditManager.getInstance().getCurrentCredit());
        // getInt returns the default passed in when the key is absent, so -1 and 1462 come back
        // only if neither key was written.
        assertEquals(-1, SettingsStore.getInt("lsqt", -1));
        assertEquals(1462, SettingsStore.getInt("lsft", 1462));
        // Only the first answer is checked, and only its platform, not its outcome.
        assertTrue(activity.answers.get(0).startsWith("qq"));
    }
}
