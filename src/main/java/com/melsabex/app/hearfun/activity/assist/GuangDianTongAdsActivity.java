/*
 * Lists native ads loaded for each configured position id and gives the user credit when one is
 * tapped. initViews sets the reward cap, builds an empty list and adapter, then starts one
 * NativeAD request per position id. Every onADLoaded callback appends its new ads to the shared
 * adItems and refreshes the list. An ad is listed only if its image URL has not been recorded
 * before in RemoteConfig.LocalCache, so an ad already recorded there is not listed again. Tapping
 * a row removes it, adds credit and forwards the click to the ad.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter2.NativeAdsViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.AdItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速获取积分页面（广点通-原生广告）
 */
public class GuangDianTongAdsActivity extends CommonTitleActivity {

    private List<AdItem> adItems;
    private DataAdapter adapter;
    private ListView listView;
    private TextView tipText;
    private EmptyView emptyView;
    /**
     * The number shown in the tip text, also stored on each AdItem and passed to randomCredit when
     * a row is tapped.
     */
    private int points;

    private String buildTipText(int maxPoint) {
        return "点击下面的广告即可获得积分~每次点击看人品高低最高获得 " +
                maxPoint + " 积分奖励";
    }

    /**
     * May run once per position id, and every call appends to the same adItems list. Each ad uses
     * its large image URL and falls back to the icon URL; an ad with neither is dropped.
     */
    private void onAdsLoaded(List<NativeADDataRef> adItemList) {
        if ((null != adItemList) && (adItemList.size() > 0)) {
            String imageUrl;
            NativeADDataRef current;
            AdItem adItem;
            for (int i = 0; i < adItemList.size(); ++i) {
                current = adItemList.get(i);
                if (TextUtils.isEmpty(current.getImgUrl())) {
                    imageUrl = current.getIconUrl();
                } else {
                    imageUrl = current.getImgUrl();
                }

                // markAdShown runs before the status test, so an ad skipped by that test is still
                // recorded as shown.
                if (!TextUtils.isEmpty(imageUrl) && markAdShown(imageUrl)) {
                    if (8 == current.getAPPStatus()) {
                        continue;
                    }

                    adItem = new AdItem();
                    adItem.setPoints(points);
                    adItem.setAdData(current);
                    adItem.setImageUrl(imageUrl);
                    adItems.add(adItem);
                }
            }

            // The adapter is notified only when the callback delivered at least one ad.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 启动快速获取积分页面
     */
    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(
                GuangDianTongAdsActivity.class,
                animate);
    }

    /**
     * A null or empty array starts no request. Each code gets its own NativeAD, and all of them
     * feed results into onAdsLoaded.
     */
    private void loadAds(String[] adCodes) {
        if (null != adCodes && adCodes.length > 0) {
            String adCode;
            for (int i = 0; i < adCodes.length; ++i) {
                adCode = adCodes[i];
                NativeAD nativeAd = new NativeAD(MyApplication.getInstance(),
                        RemoteConfig.getGdtAppId(), adCode,
                        new NativeAD.NativeAdListener() {

                            @Override
                            public void onADLoaded(List<NativeADDataRef> adList) {
                                GuangDianTongAdsActivity.this.onAdsLoaded(adList);
                            }

                            @Override
                            public void onADError(NativeADDataRef adData, int errorCode) {
                                // 加载广告错误
                            }

                            @Override
                            public void onADStatusChanged(final NativeADDataRef adData) {
                                AppLog.debug("onADStatusChanged=" + adData);
                            }

                            @Override
                            public void onNoAD(int errorCode) {
                                AppLog.debug("onNoAD=" + errorCode);
                            }
                        });
                nativeAd.loadAD(30);
            }
        }
    }

    // 广告首次出现时记录下来并返回 true
    private boolean markAdShown(String key) {
        boolean isNew = false;
        // The lookup defaults to false, so the first call for a URL finds nothing, stores true and
        // returns true, and every later call for that URL returns false.
        if (!RemoteConfig.LocalCache.getInstance().get(key, false, false)) {
            isNew = true;
            RemoteConfig.LocalCache.getInstance().put(key, true);
        }
        return isNew;
    }

    private void initList() {
        listView = findView(listView, R.id.ads_lv);
        emptyView = new EmptyView(this);

        // 列表初始化
        adItems = new ArrayList<>();
        SparseArray classes = new SparseArray<>();
        classes.put(0, NativeAdsViewHolder.class);
        // No long-click listener is given, so rows support only the tap handler below.
        adapter = new DataAdapter(MyApplication.getInstance(), adItems, classes, null);
        listView.setAdapter(adapter);

        // 添加默认空视图
        emptyView.attachTo(listView);

        // 初始化监听
        listView.setSelector(R.drawable.list_view_selector);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 删除对应的记录
                AdItem adItem = adItems.remove(position);
                // 增加积分
                float randomRatio = randomCredit(points);
                // The amount comes from randomCredit(points), and the same value is added to
                // credit and shown in the toast.
                CreditManager.getInstance().addCredit(randomRatio, true);
                ToastUtil.show("已获得 " + randomRatio + " 积分奖励~");

                // 触发点击行为
                adItem.getAdData().onClicked(view);
                if (adItems.size() <= 0) {
                    emptyView.showEmpty();
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guangdiantong_ads;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("快速获取积分");
        setLeftButton(R.drawable.back_btn_bg, 0);
        tipText = findView(tipText, R.id.ads_des_tv);
        // Enforces a floor of 3: a flag of 1 gives 3 and a flag of 10 gives 10.
        points = Math.max(3, RemoteConfig.getIntFlag());
        tipText.setText(buildTipText(points));
        initList();
        loadAds(RemoteConfig.getNativePosIds());
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }
}
