/*
 * Drives the time choice of ScheduledTaskActivity: turns the exit switch on if it is off, opens
 * the wheel dialog from the time radio button, moves the wheel to index 3, presses the dialog's
 * first button, and reads the stored exit time back from SettingsStore.
 */
package com.melsabex.app.hearfun.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.view.widget.wheelview.WheelView;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sleep timer: the time picked on the wheel dialog is stored when it is confirmed. */
@RunWith(AppTestRunner.class)
public class SleepTimerPickTest {

    /**
     * Depth-first search that returns the first WheelView in child order, or null if the tree
     * holds none, in which case the caller's setCurrentItem throws.
     */
    static WheelView wheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void confirmedWheelPickIsStored() {
        ScheduledTaskActivity activity = Robolectric.buildActivity(ScheduledTaskActivity.class).setup().visible().get();
        CompoundButton exit = (CompoundButton) activity.findViewById(R.id.schedule_exit_sv);
        // The stored switch state may already be on, so it is clicked only when it is off; an
        // unconditional click could turn it off.
        if (!exit.isChecked()) {
            exit.performClick();
        }
        View time = activity.findViewById(R.id.schedule_time_rb);
        // Once the switch is on, the time choice is expected to be selected already; clicking it
        // opens the picker dialog.
        assertTrue(((CompoundButton) time).isChecked());
        time.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Index 3 is the fourth entry, and 45 minutes × 60000 ms gives the 2700000 asserted below;
        // the value is stored only after the first button in ed_buttons is pressed.
        wheel(dialog.getWindow().getDecorView()).setCurrentItem(3);
        ((ViewGroup) dialog.findViewById(R.id.ed_buttons)).getChildAt(0).performClick();
        // the fourth entry of assets/scheduled_task_config/schedule_time.json: 45 minutes
        assertEquals(2700000, SettingsStore.getInt(AppConstants.PlayerSettings.scheduleTimeExitKey, 0));
    }
}
