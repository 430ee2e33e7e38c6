/*
 * Feeds one switch value at a time into the online configuration through UmengFileUpdater. The
 * results are read back through MyApplication's feature checks and through the banner container of
 * a newly built StoreupActivity. Before each test the code waits until the start's own fetch has
 * turned switch two on, so that fetch cannot overwrite a test's values. The value forms covered
 * are absent, empty, "null" in lower or upper case, "All", and channel=version pairs joined by &.
 */
package com.melsabex.app.hearfun.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.mfday.but.persist.hearfun.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

/**
 * The remote switches (isNotCurrentBuild) read from the online parameters as OnlineConfigTask
 * stores them; this build is channel "default", versionCode 1 (manifest).
 */
@RunWith(AppTestRunner.class)
public class RemoteSwitchTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void startsFetchDone() {
        // The start's own fetch of the shipped configuration (switch two on) comes before a test's values.
        assertTrue(TestSite.waitFor(() -> MyApplication.getInstance().isFeatureTwoEnabled()));
    }

    /**
     * Each call sends a JSON object with only one key, which changes only that switch, as the last
     * assertion of fourValueForms shows.
     */
    private static void online(String key, String value) throws Exception {
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(key, value));
    }

    /**
     * A new StoreupActivity is built on each call, so the banner is decided from the current
     * switch value; 1 child means the banner was added, 0 that it was left out.
     */
    private static int bannerChildren() {
        StoreupActivity activity = Robolectric.buildActivity(StoreupActivity.class).setup().get();
        return ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildCount();
    }

    @Test
    public void switchOneDecidesWhetherAScreenShowsTheBanner() throws Exception {
        // With "null" the banner is added; once the list holds default=1, which is this build, it
        // is not.
        online(BundleKeys.SwitchKeys.featureOneKey, "null");
        assertEquals(1, bannerChildren());
        online(BundleKeys.SwitchKeys.featureOneKey, "other=1&default=1");
        assertEquals(0, bannerChildren());
    }

    @Test
    public void fourValueForms() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Absent and empty values both read as off, "NULL" as on, and "All" as off.
        assertFalse("absent", app.isFeatureThreeEnabled());
        online(BundleKeys.SwitchKeys.featureThreeKey, "");
        assertFalse("empty", app.isFeatureThreeEnabled());
        online(BundleKeys.SwitchKeys.featureThreeKey, "NULL");
        assertTrue("null", app.isFeatureThreeEnabled());
        online(BundleKeys.SwitchKeys.featureThreeKey, "All");
        assertFalse("all", app.isFeatureThreeEnabled());

        // A pair turns the switch off only when both channel and version match this build:
        // default=2 differs in version, other=1 differs in channel, and pairs with no number or no
        // = leave it on.
        online(BundleKeys.SwitchKeys.featureTwoKey, "default=1");
        assertFalse("this build listed", app.isFeatureTwoEnabled());
        online(BundleKeys.SwitchKeys.featureTwoKey, "default=2&other=1");
        assertTrue("other versions and channels listed", app.isFeatureTwoEnabled());
        online(BundleKeys.SwitchKeys.featureTwoKey, "default=x&default");
        assertTrue("unreadable pairs", app.isFeatureTwoEnabled());
        // One switch's value leaves the others alone.
        assertFalse(app.isFeatureOneEnabled());
    }
}
