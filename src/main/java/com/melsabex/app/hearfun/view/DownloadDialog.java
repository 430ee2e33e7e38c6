/*
 * Shows a download progress dialog for one file and drives the download through DecodeManager,
 * listening to it for progress, error and finish events. The constructor registers the listener
 * and takes the file name; showAndDownload then opens the dialog if none is showing and starts a
 * task, and taskId keeps the id of the newest task. Progress events fill the bar, the percent and
 * the size text. An error turns the message into a tap-to-retry, and finishing or the cancel
 * button closes the dialog, unregisters it and tells the optional DownloadCallback.
 */
package com.melsabex.app.hearfun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.download.ServiceIdentity;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.Map;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.common.util.ScreenInfo;
import org.ixrotor.common.util.FileSizeUtils;

public class DownloadDialog implements View.OnClickListener, ServiceIdentity,
        EasyDialog.DialogCallback {
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView messageText;
    private EasyDialog dialog;
    private View contentView;
    private String url;
    private int taskId;
    private String fileName;
    /**
     * True only between an error on the current task and the next start; onClick reads it to allow
     * a retry.
     */
    private boolean failed = false;
    private DownloadCallback callback;

    public interface DownloadCallback {
        void onComplete();

        void onCancel();
    }

    /**
     * Registration happens here and again in showAndDownload, because dismissDialog unregisters
     * after every close.
     */
    public DownloadDialog(String fileName) {
        this.initViews();
        this.fileName = fileName;
        DecodeManager.getInstance(MyApplication.getInstance()).register(this);
    }

    private void initViews() {
        contentView = LayoutInflater.from(MyApplication.getInstance()).inflate(
                R.layout.download_dialog_layout, null);
        progressText = contentView.findViewById(R.id.progress_text);
        messageText = contentView.findViewById(R.id.message);
        messageText.setOnClickListener(this);
        progressBar = contentView.findViewById(R.id.progress);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A closed dialog no longer hears DecodeManager; showAndDownload registers it again.
        DecodeManager.getInstance(MyApplication.getInstance()).unregister(this);
    }

    /**
     * Reuses the file name and the url stored by the last showAndDownload. The new id replaces
     * taskId, so the taskId checks ignore later events from the failed task.
     */
    private void restartDownload() {
        failed = false;
        taskId = DecodeManager.getInstance(MyApplication.getInstance()).startTask(fileName, url,
                getModuleId());
    }

    public void cancelDownload() {
        DecodeManager.getInstance(MyApplication.getInstance()).cancelTask(taskId);
        dismissDialog();
    }

    @Override
    public void onDecodeProgress(int taskId, int totalCount, int count,
            Object extra) {
        // The float cast stops integer division from giving 0 before the multiply; for example
        // count 512 of totalCount 2048 gives 0.25 * 100 = 25, shown as "25%".
        int progress = (int) ((((float) count) / totalCount) * 100);
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
        messageText.setText(FileSizeUtils.formatSize(count) + "/" + FileSizeUtils.formatSize(totalCount));
    }

    @Override
    public void onDecodeError(int taskId, int errorCode, String errMsg,
            Object extra) {
        // An earlier task that a repeated showAndDownload replaced is not this dialog's any more.
        if (taskId != this.taskId) {
            return;
        }
        // Arms the retry that a tap on the message text triggers in onClick.
        failed = true;
        messageText.setText("下载失败，点击重试");
    }

    @Override
    public void onDecodeStarted(int taskId, Object extra) {
    }

    @Override
    public void onDecodeFinished(int taskId, Object extra, Object data) {
        if (taskId != this.taskId) {
            return;
        }
        // Closes and unregisters before onComplete runs.
        dismissDialog();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void showAndDownload(String url) {
        this.url = url;
        // A dialog that is already showing is kept, so a repeated call only starts a new task.
        if (dialog == null || !dialog.isShowing()) {
            // The button array has a single entry, the cancel text, which arrives as index 0 in
            // onButtonClick.
            dialog = DialogFactory.createViewDialog(
                    ActivityStack.getInstance().getCurrentActivity(),
                    0,
                    0,
                    "下载",
                    contentView,
                    new String[] { MyApplication.getInstance().getString(
                            R.string.common_alert_dialog_cancel_tip) }, this,
                    null);
            dialog.setCancelable(false);
            // Width is the screen width less 100 pixels, e.g. 1080 gives 980.
            dialog.setAttribute(
                    ScreenInfo.getInstance(MyApplication.getInstance()).width - 100,
                    LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
        failed = false;
        DecodeManager.getInstance(MyApplication.getInstance()).register(this);
        // The returned id is what the taskId checks in the error and finish handlers compare
        // against.
        taskId = DecodeManager.getInstance(MyApplication.getInstance()).startTask(fileName, url,
                getModuleId());
    }

    @Override
    public void onItemClick(EasyDialog dialog, Object tag, Object exchangeData,
            int which) {

    }

    @Override
    public void onButtonClick(EasyDialog dialog, Object tag,
            Map<String, Object> resultMap, int which) {
        switch (which) {
        case 0:
            // Cancels the task and closes the dialog before the callback hears onCancel.
            cancelDownload();
            if (callback != null) {
                callback.onCancel();
            }
            break;
        case 1:
            break;
        }
    }

    @Override
    public int getModuleId() {
        // Sent with every startTask call as the module the task belongs to.
        return AppConstants.CodeGroups.CodeValues.apkDownloadType;
    }

    @Override
    public void onClick(View v) {
        if (messageText == v) {
            // Taps while the download runs normally do nothing.
            if (failed) {
                messageText.setText("正在获取...");
                restartDownload();
            }
        }
    }

}
