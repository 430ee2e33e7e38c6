/*
 * Shows an external web page in a WebView with a loading progress bar, back-key history
 * navigation, a banner ad and periodic interstitial ads. There are two launch modes, picked by the
 * TYPE extra. In mode 1 the URL comes from a task that EventBus holds under actionName and
 * identify, and the first navigation the page starts writes the new URL back into that task,
 * completes it and closes the activity. Otherwise the URL comes straight from the extras and links
 * open inside the WebView. initViews resolves the URL, starts the interstitial timer and then
 * calls initWebView to configure the view and load the page.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 *
 * Web 页面视窗--用于处理外链页面
 */
public class WebActivity extends CommonTitleActivity {
    // 页面在前台时定时加载插屏广告
    private static class InterstitialRefreshHandler extends Handler {

        /**
         * The handler is static and holds the activity only weakly, so a delayed message still
         * queued cannot keep a closed activity in memory.
         */
        WeakReference<WebActivity> activityRef;

        InterstitialRefreshHandler(WebActivity activity) {
            activityRef = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The chain ends once the activity is gone or in the background. This class posts
            // message 1 only from initViews, so it does not restart by itself.
            if (activityRef != null && activityRef.get() != null && activityRef.get().isForeground()) {
                activityRef.get().loadInterstitialAd();
                // Each later load is scheduled 180000 ms plus a random 0 to 119999 ms ahead, which
                // is three minutes up to just under five.
                sendEmptyMessageDelayed(1, 3 * 60 * 1000 + new Random().nextInt(2 * 60 * 1000));
            }
        }

    }

    /**
     * 打开外链页面
     *
     * @param actionName 动作名称
     * @param identify   唯一ID
     * @param titlebar   标题
     * @param animate    是否播放动画
     */
    public static void start(String actionName, String identify, String titlebar, boolean animate) {
        Bundle extras = new Bundle();
        extras.putString("actionName", actionName);
        extras.putString("identify", identify);
        extras.putString("TITLE", titlebar);
        // TYPE 1 makes initViews look the URL up from the EventBus task instead of reading a URL
        // extra.
        extras.putInt("TYPE", 1);
        ActivityStack.getInstance().launch(WebActivity.class, animate, extras);
    }

    /**
     * 打开外链页面
     *
     * @param url      页面地址
     * @param titlebar 标题
     * @param animate  是否播放动画
     */
    public static void start(String url, String titlebar, boolean animate) {
        // No TYPE is stored, so initViews reads 0 and loads this URL directly.
        Bundle extras = new Bundle();
        extras.putString("URL", url);
        extras.putString("TITLE", titlebar);
        ActivityStack.getInstance().launch(WebActivity.class, animate, extras);
    }

    private WebView webView;
    private ProgressBar progressBar;

    private InterstitialRefreshHandler refreshHandler;
    private InterstitialAD interstitialAd;

    private String actionName, identify;

    private String url;
    private int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the extra is missing, type is 0, so the URL is read directly from the extras.
            type = extras.getInt("TYPE", 0);
            if (1 == type) {
                actionName = extras.getString("actionName");
                identify = extras.getString("identify");
                // If no task is registered under this pair, or its bundle is null, url stays null
                // and the empty check below shows a toast and finishes.
                Task task = EventBus.getInstance().getTask(actionName, identify);
                if (task != null) {
                    Bundle request = task.getBundle();
                    if (request != null) {
                        url = request.getString(BundleKeys.RequestKeys.URL);
                    }
                }
            } else {
                url = extras.getString("URL");
            }
            setTitleText(extras.getString("TITLE"));
        }
        if (StringUtils.isEmpty(url)) {
            ToastUtil.show(R.string.toast_web_url_not_right);
            finish();
        }
        setLeftButton(R.drawable.back_btn_bg, 0);
        progressBar = findView(progressBar, R.id.progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        refreshHandler = new InterstitialRefreshHandler(this);
        // The first interstitial is requested 60 seconds after the page opens; the handler then
        // reschedules itself.
        refreshHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        initWebView();
    }

    /**
     * Shared by both modes, but only mode 1 intercepts navigation; returning false in the other
     * mode lets the WebView follow links itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (1 == type) {
                AppLog.info("web-view:" + url);
                Task task = EventBus.getInstance().getTask(actionName, identify);
                if (task != null) {
                    Bundle request = task.getBundle();
                    if (request != null) {
                        // The clicked URL replaces the request URL in the task bundle, so whoever
                        // waits on the task reads it after complete; without a task the activity
                        // still just closes.
                        request.putString(BundleKeys.RequestKeys.URL, url);
                    }
                    EventBus.getInstance().complete(actionName, identify);
                }
                finish();
                // Returning true stops the WebView from loading the intercepted URL.
                return true;
            }
            return false;
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the app; the URL is handed to whatever activity accepts
            // ACTION_VIEW for it.
            Uri address = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, address);
            startActivity(intent);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // A console error mentioning an undefined goback closes the page; returning true marks
            // the message as handled.
            if (consoleMessage.message() != null && consoleMessage.message().contains("goback is not defined")) {
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                // The bar is hidden at 100 and nothing in this class shows it again, so later page
                // loads show no progress.
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A later setCacheMode call in this method replaces this value, so LOAD_DEFAULT is the
        // mode that takes effect.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        AppLog.info(url);
        if (1 == type) {
            try {
                // Mode 1 sends a fixed desktop-browser header set, with Host taken from the parsed
                // URL.
                Map<String, String> headers = new HashMap<String, String>();
                // A string with no protocol makes the URL constructor throw, and the catch below
                // then skips loading entirely.
                URL urlBean = new URL(url);
                headers.put("Host", urlBean.getHost());
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                headers.put("Accept-Language", "zh-CN,en-US;q=0.8");
                headers.put("Accept-Encoding", "gzip, deflate");
                headers.put("UA-CPU", "x86");
                webView.loadUrl(url, headers);
            } catch (Exception e) {
                // 地址无效时不加载
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void loadBanner(ViewGroup container) {
        // A banner appears only when feature one is enabled and the user lacks full credits.
        if (MyApplication.getInstance().isFeatureOneEnabled() && !MyApplication.getInstance().hasFullCredits()) {
            // The banner is built and added to the container once, then reused; each later call
            // only asks it to load again.
            if (null == bannerView) {
                BannerView banner = new BannerView(this, ADSize.BANNER, RemoteConfig.getGdtAppId(), RemoteConfig.getBannerPosId());
                // The banner refreshes itself every 30 seconds.
                banner.setRefresh(30);
                banner.setADListener(new AbstractBannerADListener() {

                    @Override
                    public void onADReceiv() {
                        AppLog.debug("ONBannerReceive");
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        AppLog.debug("BannerNoAD，eCode=" + errorCode);
                    }
                });
                container.addView(banner);
                bannerView = banner;
            }
            bannerView.loadAD();
        }
    }

    private void loadInterstitialAd() {
        // getInterstitialAd must run first, since it creates the cached interstitialAd that the
        // listener and loadAD below use directly; each call replaces the listener on that same
        // instance.
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                AppLog.debug("onADReceive");
                // The ad is shown as soon as it arrives, with no further check.
                interstitialAd.show();
            }

            @Override
            public void onNoAD(int eCode) {
                AppLog.debug("LoadInterstitialAd Fail:" + eCode);
            }
        });
        interstitialAd.loadAD();
    }

    private InterstitialAD getInterstitialAd() {
        if (this.interstitialAd == null) {
            this.interstitialAd = new InterstitialAD(this, RemoteConfig.getGdtAppId(), RemoteConfig.getInterstitialPosId());
        }
        return this.interstitialAd;
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing message 1 stops the refresh chain so no interstitial load runs after the
        // activity is destroyed.
        refreshHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the page only when there is none.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
