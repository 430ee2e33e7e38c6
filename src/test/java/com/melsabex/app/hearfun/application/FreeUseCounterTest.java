/*
 * Resets the ActivityStack and CreditManager singletons before each test, then sets the online
 * value of switch two to "default=1", which names this build and so turns charging off. The test
 * spends the free uses through MyApplication.checkAndCountUsage. It then checks that CoinChecker
 * lets one coin pass with no dialog and no change in credit. Each test first waits for the start's
 * own configuration fetch, so that fetch cannot overwrite the value a test sets.
 */
package com.melsabex.app.hearfun.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.manager.CoinChecker;
import com.melsabex.assistant.mvcs.common.ActivityStack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The free-use counter behind CoinChecker (as a chapter's play button asks it): once the eleven
 * free uses are spent, nothing is asked while the charging switch (switch two) is off.
 */
@RunWith(AppTestRunner.class)
public class FreeUseCounterTest {

    /**
     * Clears the private static field named instance, so the next getInstance builds a new object,
     * as after a restart; it throws NoSuchFieldException if the class has no such field.
     */
    private static void newProcess(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void freshProcess() throws Exception {
        // The start's own fetch of the shipped configuration (switch two on) comes before a test's value.
        assertTrue(TestSite.waitFor(() -> MyApplication.getInstance().isFeatureTwoEnabled()));
        newProcess(ActivityStack.class);
        newProcess(CreditManager.class);
        // Rebuilt straight away, before the test sets up any screen.
        ActivityStack.getInstance();
    }

    private static void charging(String value) throws Exception {
        UmengFileUpdater.getInstance().updateFromJson(
                new JSONObject().put(BundleKeys.SwitchKeys.featureTwoKey, value));
    }

    @Test
    public void withChargingOffTheSpentFreeUsesAskForNoCredits() throws Exception {
        // "default=1" lists this build's channel and version, which turns switch two off, as
        // RemoteSwitchTest checks.
        charging("default=1");
        // Twelve counted uses are more than the eleven free ones, so the next uncounted check
        // returns false: no free use is left.
        for (int i = 0; i < 12; i++) {
            MyApplication.getInstance().checkAndCountUsage(true);
        }
        assertFalse(MyApplication.getInstance().checkAndCountUsage(false));
        // Setting up a screen gives the check a live activity; a null latest dialog then shows
        // that nothing was asked on it.
        Robolectric.buildActivity(StoreupActivity.class).setup();
        assertTrue(CoinChecker.getInstance().checkCoins(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, CreditManager.getInstance().getCurrentCredit());
    }
}
