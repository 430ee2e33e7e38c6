/*
 * Covers MakeCoinActivity, the credit page, in three scenarios starting from a zero balance. They
 * are: the refreshed balances, tier and privilege dialog; the random reward's cooldown; and the ad
 * wall opened from the list. setUp clears RemoteConfig's cache and writes two online-store values,
 * so every screen reads the same remote settings. text and idle are shortcuts for reading a
 * TextView and draining the main looper. Dialog contents are searched with
 * UsageCreditGateTest.findText.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.manager.UsageCreditGateTest;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The credit page: balances and tier, refresh, privilege dialog, random reward, ad screens without ads. */
@RunWith(AppTestRunner.class)
public class MakeCoinTest {

    @Before
    public void setUp() throws Exception {
        // The cache is cleared before the preferences are written, so RemoteConfig reads the
        // values committed next and nothing cached by an earlier test.
        RemoteConfig.clearCache();
        // switch_one is set to the string null, and two native ad position ids are given. commit
        // writes synchronously before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfig.ONLINE_STORE, 0).edit()
                .putString("switch_one", "null").putString("gdt_native_pos_ids", "[\"p1\",\"p2\"]").commit();
    }

    private static String text(MakeCoinActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBalancesAndTierAfterARefreshWithThePrivilegeDialog() {
        MakeCoinActivity coin = Robolectric.buildActivity(MakeCoinActivity.class).setup().get();
        coin.findViewById(R.id.refresh_icon_btn).performClick();
        idle();
        // With nothing earned, the tip counts down the whole 3000 threshold and the tier reads 无.
        assertEquals("当前积分：0", text(coin, R.id.cur_coin_tv));
        assertEquals("累计积分：0", text(coin, R.id.total_coin_tv));
        assertEquals("还差3000积分即可享受永久免费特权", text(coin, R.id.coin_tip_tv));
        assertEquals("无", text(coin, R.id.teqaun_value_tv));

        coin.findViewById(R.id.tequan_layout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(UsageCreditGateTest.findText(dialog, "累计积分达到3000即可享受永久免费特权"));
        // Tapping the dialog's 我知道了 text must dismiss it.
        UsageCreditGateTest.findText(dialog, "我知道了").performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void randomRewardWaitsOutItsCooldownAndGrantsNothingWithoutAnAd() {
        MakeCoinActivity coin = Robolectric.buildActivity(MakeCoinActivity.class).setup().get();
        ListView list = (ListView) coin.findViewById(R.id.jifen_lv);
        // The last draw is set 12.4 seconds ago. Against the 30 second cooldown, about 17.6
        // seconds remain, which the toast shows as 18.
        SettingsStore.putLong("last_random_time", System.currentTimeMillis() - 12400);
        list.performItemClick(list, 0, 0);
        assertEquals("请休息 18 秒再来哦~", ShadowToast.getTextOfLatestToast());

        // 31 seconds back puts the last draw outside the cooldown, so the draw goes ahead with no
        // toast.
        SettingsStore.putLong("last_random_time", System.currentTimeMillis() - 31000);
        ShadowToast.reset();
        list.performItemClick(list, 0, 0);
        idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(0, CreditManager.getInstance().getCurrentCredit());
        assertEquals(0, CreditManager.getInstance().totalCredit());
        // The stored time is still more than 30 seconds old, so the draw recorded no new time when
        // no ad came.
        assertTrue(System.currentTimeMillis() - SettingsStore.getLong("last_random_time", 0L) > 30000);
        View banner = coin.findViewById(R.id.bannerContainer);
        // At most one child lets the banner container be either empty or hold a single banner
        // view.
        assertTrue(((android.view.ViewGroup) banner).getChildCount() <= 1);
    }

    @Test
    public void adWallListsNoAdWhenNoneIsDelivered() {
        MakeCoinActivity coin = Robolectric.buildActivity(MakeCoinActivity.class).setup().get();
        ListView list = (ListView) coin.findViewById(R.id.jifen_lv);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        list.performItemClick(list, 1, 1);
        Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuangDianTongAdsActivity.class.getName(), wall.getComponent().getClassName());
        GuangDianTongAdsActivity ads = Robolectric.buildActivity(GuangDianTongAdsActivity.class, wall).setup().get();
        idle();
        // The description still names the 3 credit maximum even though the ad list stays empty.
        assertTrue(((TextView) ads.findViewById(R.id.ads_des_tv)).getText().toString().contains("最高获得 3 积分"));
        assertEquals(0, ((ListView) ads.findViewById(R.id.ads_lv)).getAdapter().getCount());
        assertEquals(0, CreditManager.getInstance().getCurrentCredit());
    }
}
