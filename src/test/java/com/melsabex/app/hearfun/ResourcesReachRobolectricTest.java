package com.melsabex.app.hearfun;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesReachRobolectricTest {

    @Test
    public void appResourcesAndManifestAreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.mfday.but.persist.hearfun", app.getPackageName());
        assertEquals("听书", app.getString(R.string.app_name));
    }
}
