package com.melsabex.app.hearfun.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.manager.CoinChecker;
import com.melsabex.assistant.mvcs.common.ActivityStack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The free-use counter behind CoinChecker (as a chapter's play button asks it): eleven free
 * uses, then 15 credits a chapter when the charging switch (switch two) is on.
 */
@RunWith(AppTestRunner.class)
public class FreeUseCounterTest {

    private static void newProcess(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void freshProcess() throws Exception {
        newProcess(ActivityStack.class);
        newProcess(CreditManager.class);
        ActivityStack.getInstance();
    }

    private static void charging(String value) throws Exception {
        UmengFileUpdater.getInstance().updateFromJson(
                new JSONObject().put(BundleKeys.SwitchKeys.featureTwoKey, value));
    }

    @Test
    public void twelfthUseIsRefusedUntilEarnedCreditsPayForIt() throws Exception {
        charging("null");
        Robolectric.buildActivity(StoreupActivity.class).setup();
        for (int i = 0; i < 11; i++) {
            assertTrue("use " + (i + 1), CoinChecker.getInstance().checkCoins(1));
        }
        assertFalse(CoinChecker.getInstance().checkCoins(1));
        assertNotNull("the make-credits offer", ShadowDialog.getLatestDialog());
        assertEquals(0, CreditManager.getInstance().getCurrentCredit());

        CreditManager.getInstance().addCredit(200, true);
        newProcess(CreditManager.class);
        assertTrue(CoinChecker.getInstance().checkCoins(1));
        newProcess(CreditManager.class);
        assertEquals(185, CreditManager.getInstance().getCurrentCredit());
        // every reward on the credits screen is marked as not counted in the cumulative total
        assertEquals(0, CreditManager.getInstance().totalCredit());
    }

    @Test
    public void withChargingOffOrBasicCreditsUsesAreNotCharged() throws Exception {
        charging("default=1");
        for (int i = 0; i < 12; i++) {
            MyApplication.getInstance().checkAndCountUsage(true);
        }
        assertFalse(MyApplication.getInstance().checkAndCountUsage(false));
        CreditManager.getInstance().addCredit(20, true);
        assertTrue(CoinChecker.getInstance().checkCoins(1));
        assertEquals(20, CreditManager.getInstance().getCurrentCredit());

        CreditManager.getInstance().addCredit(3000, false);
        assertTrue(MyApplication.getInstance().checkAndCountUsage(false));
    }
}
