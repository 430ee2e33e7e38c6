/*
 * Base activity. It sets the content from getLayoutId and registers for framework task answers,
 * delivering them on the main thread. It also runs the screen's dialogs, image requests and banner
 * ad. onCreate runs in a fixed order: onPreload, content view, listener registration, initViews,
 * then the automatic banner. Task sending and image requests share one tag, the class name from
 * getLoaderTag. onResume resumes that tag's requests before loadImages. onDestroy unregisters,
 * drops queued posts, closes both held dialogs and cancels the tag's requests.
 */
package com.melsabex.app.hearfun.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.Map;
import java.util.Random;

/**
 * Base of every screen: content from getLayoutId(), one init hook, task sending and the task
 * answers of the framework, dialogs, loading, the banner ad.
 */
public abstract class MyBaseActivity extends FragmentActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    protected ClickImageView titleLeftBtn, titleRightBtn;
    /**
     * Created by the first loadBanner call and reused after. onCreate treats a non-null value as a
     * sign that the subclass already loaded a banner.
     */
    protected BannerView bannerView;

    /**
     * Moves task answers from other threads onto the main thread. Its queue is cleared in
     * onDestroy, so a posted answer cannot arrive after that.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * True between onResume and onPause.
     */
    private boolean foreground;
    /**
     * Each of these holds at most one dialog. The show methods dismiss the previous one first, and
     * the dismiss methods reset the field to null. Alert dialogs are not held here.
     */
    private EasyDialog loadingDialog;
    private EasyDialog viewDialog;

    /**
     * Receives the answers of the tasks from the framework and hands them to onTaskResult on the
     * main thread.
     */
    private final TaskListener taskListener = new TaskListener() {
        @Override
        public void onTaskResult(final Task task) {
            // Answers can arrive on any thread. On the main looper they are delivered at once,
            // otherwise they are posted, so onTaskResult always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverTask(task);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverTask(task);
                    }
                });
            }
        }

        @Override
        public String getServiceName() {
            // Returns the same name that sendTask puts on outgoing tasks.
            return getLoaderTag();
        }
    };

    /**
     * Shared by every dialog built here, so all button presses reach onDialogClick with the
     * dialog's tag as data.
     */
    private final EasyDialog.DialogCallback dialogCallback = new EasyDialog.SimpleDialogCallback() {
        @Override
        public void onButtonClick(EasyDialog invoker, Object data, Map<String, Object> values, int which) {
            onDialogClick(invoker, data, values, which);
        }
    };

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a subclass can prepare whatever its layout or window
        // needs.
        onPreload();
        // A layout id of 0 leaves the content view unset.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Registered before initViews, so answers to tasks sent from initViews are not missed.
        // Unregistered in onDestroy.
        ListenerRegistry.getInstance(getApplicationContext()).register(taskListener);
        initViews(savedInstanceState);
        // Skipped when initViews already created bannerView. Only a ViewGroup with id
        // bannerContainer receives the banner.
        if (autoLoadBanner() && bannerView == null) {
            View container = findViewById(R.id.bannerContainer);
            if (container instanceof ViewGroup) {
                loadBanner((ViewGroup) container);
            }
        }
    }

    /**
     * Called once from onCreate after the content view is set.
     */
    public void initViews(Bundle savedInstanceState) {
    }

    /**
     * Called before the content view is set.
     */
    public void onPreload() {
    }

    /**
     * Called on every resume, after the image requests of this page are resumed.
     */
    public void loadImages() {
    }

    private void deliverTask(Task task) {
        // Answers that arrive while the activity is finishing are dropped.
        if (!isFinishing()) {
            onTaskResult(task);
        }
    }

    /**
     * A task answer, on the main thread.
     */
    public void onTaskResult(Task task) {
    }

    public void sendTask(String group, int source, int processMode, int code, Object... params) {
        // Every task carries getLoaderTag as its sender; the other arguments go to EventBus
        // unchanged.
        EventBus.getInstance().sendTask(group, getLoaderTag(), source, processMode, code, params);
    }

    public String getLoaderTag() {
        return getClass().getName();
    }

    public boolean isForeground() {
        return foreground;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(T current, int id) {
        // Returns current when it is already set, so a repeated initViews reuses the held view.
        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // result is assigned.
        return current != null ? current : (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void showAlertDialog(String title, String message, String[] buttons, Object tag) {
        if (isFinishing()) {
            return;
        }
        // The dialog is not stored, so onDestroy does not dismiss it. Its buttons reach
        // onDialogClick with tag as data.
        EasyDialog dialog = DialogFactory.createMessageDialog(this, 0, 0, message, title, buttons,
                dialogCallback, tag);
        dialog.show();
    }

    /**
     * The button result of the dialogs of this activity; which is the button index.
     */
    public void onDialogClick(EasyDialog dialog, Object tag, Map<String, Object> values, int which) {
        // A dialog tagged "make_coin" opens MakeCoinActivity when the button at index 1 is
        // pressed. Subclasses overriding this must call super to keep that behavior.
        if ("make_coin".equals(tag) && 1 == which) {
            MakeCoinActivity.start(false);
        }
    }

    public void showViewDialog(String title, View content, String[] buttons, boolean cancelable,
                               Object tag) {
        dismissViewDialog();
        // A view can have only one parent, and addView throws if it already has one. Detaching
        // here lets the same content view be shown in a new dialog.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        viewDialog = DialogFactory.createViewDialog(this, 0, 0, title, content, buttons,
                dialogCallback, tag);
        viewDialog.setCancelable(cancelable);
        viewDialog.show();
    }

    public void dismissViewDialog() {
        if (viewDialog != null) {
            viewDialog.dismiss();
            viewDialog = null;
        }
    }

    public void showLoading(String message, boolean cancelable, Object tag) {
        // Any previous loading dialog is dismissed even while finishing; a new one is shown only
        // if the activity is not finishing.
        dismissLoading();
        if (isFinishing()) {
            return;
        }
        loadingDialog = DialogFactory.createConfirmDialog(this, 0, 0, message, null, cancelable, tag);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stops the image requests of the tag while the list flings and resumes them when it rests.
     */
    public AbsListView.OnScrollListener createScrollListener(final String tag, final BaseAdapter adapter) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling cancels the tag's image requests. At rest they resume and
                // notifyDataSetChanged rebinds the visible rows so their images load. Touch
                // scrolling changes nothing.
                if (SCROLL_STATE_FLING == scrollState) {
                    ImageLoader.getInstance().cancelRequests(tag);
                } else if (SCROLL_STATE_IDLE == scrollState) {
                    ImageLoader.getInstance().resumeRequests(tag);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
    }

    /**
     * With true, the base loads the banner into R.id.bannerContainer after initViews unless the
     * subclass loaded it there itself.
     */
    protected boolean autoLoadBanner() {
        return true;
    }

    protected void loadBanner(ViewGroup container) {
        if (container == null) {
            return;
        }
        // A banner appears only when isFeatureOneEnabled is true and hasFullCredits is false. The
        // view is created once and added to the first container passed in; later calls only reload
        // the ad.
        if (MyApplication.getInstance().isFeatureOneEnabled() && !MyApplication.getInstance().hasFullCredits()) {
            if (null == bannerView) {
                bannerView = new BannerView(this, ADSize.BANNER, RemoteConfig.getGdtAppId(),
                        RemoteConfig.getBannerPosId());
                container.addView(bannerView);
            }
            bannerView.loadAD();
        }
    }

    /**
     * A random reward of at most max credits, with one decimal, at least 0.1.
     */
    public float randomCredit(int max) {
        if (max <= 0) {
            return 0f;
        }
        // Scales a float in [0,1) to one decimal place. With max 5 and nextFloat 0.437,
        // round(21.85) = 22, giving 2.2. Since nextFloat is below 1, the result never exceeds max.
        // A value that rounds to 0.0 is raised to 0.1.
        float credit = Math.round(random.nextFloat() * max * 10) / 10f;
        return Math.max(0.1f, credit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // Resumes requests of this tag that were cancelled, for example by a fling, before
        // loadImages asks for new ones.
        ImageLoader.getInstance().resumeRequests(getLoaderTag());
        loadImages();
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no new answer is posted, then clears answers already queued on the
        // handler.
        ListenerRegistry.getInstance(getApplicationContext()).unregister(taskListener);
        mainHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        dismissViewDialog();
        ImageLoader.getInstance().cancelRequests(getLoaderTag());
        super.onDestroy();
    }
}
