package com.melsabex.app.hearfun.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.mfday.but.persist.hearfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ScheduledTaskActivity takes its first choices from the shipped scheduled_task_config assets. */
@RunWith(AppTestRunner.class)
public class ScheduledTaskAssetsTest {

    @After
    public void timerOff() {
        AppConstants.PlayerSettings.unusedFlagDefault = false;
    }

    private static Intent command(int what) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getIntExtra(AppConstants.IntentExtras.whatKey, -1) == what) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void switchingTheExitOnStartsTheFirstTimeThenTheFirstChapterCount() {
        AppConstants.PlayerSettings.unusedFlagDefault = false;
        ScheduledTaskActivity activity = Robolectric.buildActivity(ScheduledTaskActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.schedule_exit_sv)).performClick();
        Intent timer = command(220);
        assertEquals(600000, timer.getIntExtra(AppConstants.IntentExtras.dataKey, -1));
        assertEquals(1000, timer.getIntExtra(AppConstants.IntentExtras.data1Key, -1));

        ((RadioButton) activity.findViewById(R.id.schedule_chapter_rb)).performClick();
        Intent chapters = command(224);
        assertEquals(1, chapters.getIntExtra(AppConstants.IntentExtras.dataKey, -1));
        assertEquals(1, SettingsStore.getInt(AppConstants.PlayerSettings.scheduleTypeKey, 0));
        assertTrue(AppConstants.PlayerSettings.unusedFlagDefault);
    }
}
