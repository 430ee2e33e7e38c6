package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.util.AppLog;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The ad and share services answer "no ad" / error through the app's own listeners: no credit is given. */
@RunWith(AppTestRunner.class)
public class AdAndShareStandInTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void adsSwitchedOn() {
        // the online switch that lets screens show banners ("null" = on for every build)
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfig.ONLINE_STORE, Context.MODE_PRIVATE)
                .edit().putString("switch_one", "null").commit();
        RemoteConfig.clearCache();
        AppLog.debug = true;
    }

    @After
    public void quiet() {
        AppLog.debug = false;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hearfun")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void webPageBannerGetsNoAdAndThePageStaysShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL", TestSite.URL + "/").putExtra("TITLE", "web");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().visible().get();
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return logged("BannerNoAD");
            }
        }));
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.bannerContainer);
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertTrue(activity.findViewById(R.id.webView).isShown());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void shareAndRandomRewardRowsReachTheStandInsAndGiveNoCredit() {
        MakeCoinActivity activity = Robolectric.buildActivity(MakeCoinActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.jifen_lv);
        int before = CreditManager.getInstance().totalCredit();
        // row 3: first share to QQ zone; row 0: the random reward through an interstitial ad
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return logged("LoadInterstitialAd Fail");
            }
        }));
        assertEquals(before, CreditManager.getInstance().totalCredit());
        assertEquals(0, SettingsStore.getInt("lsqt", 0));
        assertEquals(0L, SettingsStore.getLong("last_random_time", 0L));
    }
}
