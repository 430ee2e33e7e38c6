package com.melsabex.app.hearfun.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.Switch;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SettingActivity's switches are stored and read back when the screen is made again. */
@RunWith(AppTestRunner.class)
public class SettingSwitchKeptTest {

    @Test
    public void autoPlaySwitchIsKeptAcrossARecreatedScreen() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        Switch autoPlay = (Switch) controller.get().findViewById(R.id.spider_auto_play_sv);
        boolean before = autoPlay.isChecked();
        autoPlay.performClick();
        controller.pause().stop().destroy();

        // A new process starts from the shipped default, not from what the last screen left in memory.
        AppConstants.PlayerSettings.autoPlayDefault = true;
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!before, ((Switch) again.findViewById(R.id.spider_auto_play_sv)).isChecked());
        // PlayService reads the same stored value when a chapter ends.
        assertEquals(!before, SettingsStore.getBoolean(AppConstants.PlayerSettings.autoPlayKey, true));
    }
}
