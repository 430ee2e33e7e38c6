/*
 * Shows the user's current and accumulated credit, maps the accumulated total to a membership
 * tier, and lists ways to earn more. Row clicks branch on the item's category: category 1 hands
 * the item code to AdRouter, category 3 runs the timed random reward through an interstitial ad,
 * and category 2 starts a QQ or WeChat share whose outcome returns through the ShareListener
 * callbacks. Credit changes go through CreditManager. A refresh is answered by a coinWall task
 * result, which redraws the totals and stops the refresh icon's spin.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter2.MakeCoinViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.core.AdRouter;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.domain.others.CoinItem;
import com.melsabex.app.hearfun.animation.AnimationHelper;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.ShareHelper;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.dsharesdk.a.Platform;
import com.melsabex.dsharesdk.a.ShareError;
import com.melsabex.dsharesdk.a.ShareListener;
import com.melsabex.dsharesdk.a.UserInfo;
import com.mfday.but.persist.hearfun.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.List;

/**
 * 赚取积分界面
 */
public class MakeCoinActivity extends CommonTitleActivity implements ShareListener {

    private TextView curCoinTv;
    private TextView totalCoinTv;
    private TextView coinTipTv;
    private TextView teqaunValueTv;
    protected ListView listView;
    protected List<CoinItem> items;
    protected EmptyView emptyView;
    protected DataAdapter adapter;

    /**
     * Created lazily by getInterstitialAd and then reused, so every load after the first goes
     * through the same ad object.
     */
    private InterstitialAD interstitialAd;
    /**
     * Rotation of the refresh icon. Non-null means a refresh the user started is still waiting for
     * its coinWall result, and the value doubles as the flag that blocks repeated taps.
     */
    private ObjectAnimator pendingRequest;

    private ViewGroup bannerContainer;

    /**
     * Static so other code can open this screen through ActivityStack without holding an
     * instance.
     */
    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(MakeCoinActivity.class, animate);
    }

    /**
     * Both totals come from CreditManager, but the tier text depends only on the accumulated
     * total. Example: a total of 2400 shows 600 still needed and the value 无, a total of 4200
     * shows 800 still needed to reach 5000, and any total of 5000 or more takes the last branch.
     */
    private void updateCoinInfo() {
        int cur = CreditManager.getInstance().getCurrentCredit();
        int total = CreditManager.getInstance().totalCredit();

        curCoinTv.setText("当前积分：" + cur);
        totalCoinTv.setText("累计积分：" + total);

        if (total < 3000) {
            coinTipTv.setText("还差" + (3000 - total) + "积分即可享受永久免费特权");
            teqaunValueTv.setText("无");
        } else if (total < 5000) {
            coinTipTv.setText("还差" + (5000 - total) + "积分即可享受永久免费+永久无广告特权");
            teqaunValueTv.setText("永久免费");
        } else {
            coinTipTv.setText("恭喜您已经成为我们的高级会员，可享受永久免费+永久无广告特权");
            teqaunValueTv.setText("永久免费+永久无广告");
        }
    }

    private InterstitialAD getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAD(this, RemoteConfig.getGdtAppId(), RemoteConfig.getInterstitialPosId());
        }
        return interstitialAd;
    }

    @SuppressWarnings("deprecation")
    private void loadInterstitialAd() {
        // A fresh listener is installed on every call before loading, so the reward callbacks
        // always belong to the latest load.
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADClicked() {
                // Clicking the shown ad pays a second reward, drawn with randomCredit(10), on top
                // of the one already paid on receipt, and then closes the popup.
                float credit = randomCredit(10);
                CreditManager.getInstance().addCredit(credit, true);
                ToastUtil.showLong("谢谢客官，已获得 " + credit + " 积分奖励~");
                getInterstitialAd().closePopupWindow();
            }

            @Override
            public void onNoAD(int errorCode) {
                // A failed load leaves last_random_time untouched, so the row handler's 30-second
                // wait does not start.
                AppLog.debug("LoadInterstitialAd Fail:" + errorCode);
            }

            @Override
            public void onADReceive() {
                AppLog.debug("onADReceive");
                getInterstitialAd().show();
                float credit = randomCredit(5);
                CreditManager.getInstance().addCredit(credit, true);
                ToastUtil.showLong("手气不错，已获得 " + credit + " 积分奖励~偷偷告诉你，点击广告会获得更多奖励哦~");
                // The row click handler measures its 30-second cooldown from this timestamp, so
                // the wait starts only once an ad has actually arrived.
                SettingsStore.putLong("last_random_time", System.currentTimeMillis());
            }
        });
        getInterstitialAd().loadAD();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_make_coin;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("我的积分");
        setLeftButton(R.drawable.back_btn_bg, 0);

        initCoinList();

        curCoinTv = findView(curCoinTv, R.id.cur_coin_tv);
        totalCoinTv = findView(totalCoinTv, R.id.total_coin_tv);
        coinTipTv = findView(coinTipTv, R.id.coin_tip_tv);
        teqaunValueTv = findView(teqaunValueTv, R.id.teqaun_value_tv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);

        // This call needs all four TextViews bound above, because it writes into each of them.
        updateCoinInfo();
        // Both clicks go to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.refresh_icon_btn).setOnClickListener(this);
        findViewById(R.id.tequan_layout).setOnClickListener(this);
        loadBanner(bannerContainer);
    }

    @Override
    public void onTitleLeftClick() {
        MakeCoinActivity.this.finish();
    }

    @Override
    public void onTaskResult(Task task) {
        // Only a coinWall result counts as the answer to a refresh. Every other task falls
        // straight through to the parent handler.
        if (AppConstants.TaskGroups.TaskNames.coinWall.equals(task.getTaskName())) {
            updateCoinInfo();
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }
        }
        super.onTaskResult(task);
    }

    protected void initCoinList() {
        listView = findView(listView, R.id.jifen_lv);
        emptyView = new EmptyView(this);

        items = new ArrayList<>();
        // The click handler reads each entry back by list position and branches on its getCategory
        // and getCode values, so these constructor arguments decide what a row does.
        items.add(new CoinItem("手气不错", "看人品，随机获得一定积分奖励，不计入累计积分", 5, 3));
        items.add(new CoinItem("推荐积分赚取入口", "获取积分较快，且每次获取积分多，不计入累计积分", 4));
        items.add(new CoinItem("秒赚积分赚取入口", "获取积分较快，但每次获取积分少，不计入累计积分", 3));
        items.add(new CoinItem("首次分享到QQ空间，立马获得200积分", "不计入累计积分", 1, 2));
        items.add(new CoinItem("首次分享到朋友圈，立马获得300积分", "不计入累计积分", 2, 2));

        if (items.size() == 0) {
            emptyView.showEmpty();
        }

        SparseArray<Class<?>> viewHolders = new SparseArray<>();
        // Every row uses view type 0, so MakeCoinViewHolder renders all entries.
        viewHolders.put(0, MakeCoinViewHolder.class);

        adapter = new DataAdapter(MyApplication.getInstance(), items, viewHolders, null);
        listView.setAdapter(adapter);
        emptyView.attachTo(listView);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoinItem item = items.get(position);
                if (1 == item.getCategory()) {
                    // Category 1 passes the item code straight to AdRouter and keeps no local
                    // record.
                    AdRouter.open(items.get(position).getCode());
                } else if (3 == item.getCategory()) {
                    String tip = "";
                    // Code 5 is the timed random reward. Example: 12.5 seconds after the last
                    // reward, dif is 12500, so the toast asks for 30 - 12 = 18 more seconds. Only
                    // a gap above 30000 ms loads a new ad, and a gap of exactly 30000 shows 0
                    // seconds.
                    if (5 == item.getCode()) {
                        long lastRandom = SettingsStore.getLong("last_random_time", 0L);
                        long dif = System.currentTimeMillis() - lastRandom;
                        if (dif > 30 * 1000) {
                            // Returning here skips the toast at the end, because feedback comes
                            // from the ad listener instead.
                            loadInterstitialAd();
                            return;
                        } else {
                            tip = "请休息 " + (30 - (dif / 1000)) + " 秒再来哦~";
                        }
                    } else if (6 == item.getCode()) {
                        tip = "客官求打赏~";
                    } else {
                        return;
                    }
                    ToastUtil.show(tip);
                } else if (2 == item.getCategory()) {
                    String type = "";
                    // Only codes 1 and 2 map to a share target. Their strings are the same ones
                    // onResult compares platform names against.
                    if (1 == item.getCode()) {
                        type = "qq";
                    } else if (2 == item.getCode()) {
                        type = "wechat";
                    } else {
                        return;
                    }
                    ShareHelper.share(type, MakeCoinActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own clicks first. This method then acts only on the two ids wired
        // up in initViews.
        super.onClick(v);
        int id = v.getId();
        if (R.id.refresh_icon_btn == id) {
            // Taps are ignored while a refresh is in flight. pendingRequest is cleared only in
            // onTaskResult when coinWall finishes.
            if (pendingRequest != null) {
                return;
            }
            // The returned animator is kept so that onTaskResult can cancel it when the coinWall
            // result arrives.
            pendingRequest = AnimationHelper.getInstance().rotateView(v, false);
            CreditManager.getInstance().refresh();
        } else if (R.id.tequan_layout == id) {
            showAlertDialog(getString(R.string.common_alert_dialog_title), getString(R.string.make_coin_activity_tequan),
                    new String[]{getString(R.string.common_label_i_know)}, null);
        }
    }

    @Override
    public void onSuccess(Platform platform) {
    }

    @Override
    public void onResult(Platform platform, int action, String message, UserInfo extraInfo) {
        if ("qq".equals(platform.getName())) {
            CreditManager.getInstance().addCredit(200, true);
            SettingsStore.putInt("lsqt", 1);
            ToastUtil.show("您经获得200积分的奖励~");
        } else if ("wechat".equals(platform.getName())) {
            // 1462 means the moments reward has not been given yet
            if (SettingsStore.getInt("lsft", 1462) != 1462) {
                return;
            }
            CreditManager.getInstance().addCredit(200, true);
            SettingsStore.putInt("lsft", 1);
            ToastUtil.show("您经获得200积分的奖励~");
        }
    }

    @Override
    public void onFailure(Platform platform, ShareError error) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refreshes on every return to the screen. Unlike the refresh button it sets no
        // pendingRequest, so no spin starts and onTaskResult has nothing to stop.
        CreditManager.getInstance().refresh();
    }

    @Override
    public void loadImages() {
    }
}
