/*
 * Settings screen for the disk cache and auto-play switches, the cache size with a clear action,
 * and the download directory. initViews loads the stored switch states, creates the download
 * directory and asks the fileOperator task for the cache size. The size reply unlocks the cache
 * row, which asks for confirmation and then sends a clear request while a loading indicator shows.
 * A clientMessage reply rereads the stored download path, and tapping the path row opens
 * FilePathSelectActivity at the current path.
 */
package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.File;
import java.util.Map;

import org.dorlerio.android.dialog.EasyDialog;

public class SettingActivity extends CommonTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch cacheSwitch, autoPlaySwitch;
    private TextView cacheSizeText, downloadPathText;

    /**
     * This is passed as the starting path when the path row opens FilePathSelectActivity.
     */
    private String downloadPath;

    /**
     * Clearing stays blocked until the first size reply arrives, so the confirm dialog never opens
     * before the size is known.
     */
    private boolean cacheCalculated;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(SettingActivity.class, animate);
    }

    private void showEnableToast(boolean enable) {
        final int resId = enable ? R.string.toast_setting_activity_enable
                : R.string.toast_setting_activity_unable;
        ToastUtil.show(resId);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.more_label_setting);
        setLeftButton(R.drawable.back_btn_bg, 0);

        cacheSwitch = findView(cacheSwitch, R.id.spider_cache_sv);
        // Each switch is set before its listener is attached below, so applying the stored state
        // does not write it back or show a toast.
        cacheSwitch.setChecked(SettingsStore.getBoolean(
                AppConstants.PlayerSettings.diskCacheKey, AppConstants.PlayerSettings.diskCacheDefault));

        autoPlaySwitch = findView(autoPlaySwitch, R.id.spider_auto_play_sv);
        autoPlaySwitch.setChecked(SettingsStore.getBoolean(
                AppConstants.PlayerSettings.autoPlayKey, AppConstants.PlayerSettings.autoPlayDefault));

        cacheSizeText = findView(cacheSizeText, R.id.cache_size_value_tv);
        downloadPathText = findView(downloadPathText, R.id.download_path_value_tv);

        cacheSwitch.setOnCheckedChangeListener(this);
        autoPlaySwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.cache_layout).setOnClickListener(this);
        findViewById(R.id.download_path_layout).setOnClickListener(this);

        downloadPath = SettingsStore.getString(BundleKeys.Dirs.downloadDirKey, AppConstants.Paths.downloadDir);
        // The directory and any missing parents are created before the path is shown.
        new File(downloadPath).mkdirs();
        downloadPathText.setText(downloadPath);
        cacheCalculated = false;

        // Action 2 asks for the size of the cache directory. The result is shown in onTaskResult.
        sendTask(AppConstants.TaskGroups.TaskNames.fileOperator, 17, 1, 2,
                AppConstants.Paths.cacheDir);
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.fileOperator.equals(task.getTaskName())) {
            // Action 2 is the size reply; its text is shown as-is after the label.
            if (2 == task.getWhat()) {
                cacheCalculated = true;
                cacheSizeText.setText("缓存文件:" + task.getText());
            } else if (3 == task.getWhat()) {
                dismissLoading();
                // Any state other than 1 counts as a failed clear and leaves the shown size
                // unchanged; on success the size is reset to 0M without asking again.
                if (1 != task.getState()) {
                    ToastUtil.show("缓存文件清除失败，点击重试~");
                } else {
                    cacheSizeText.setText("缓存文件:0M");
                }
            }
        }
        else if (AppConstants.TaskGroups.TaskNames.clientMessage.equals(task.getTaskName())) {
            // Action 260 rereads the stored path, which picks up a directory changed elsewhere in
            // the app.
            if (260 == task.getWhat()) {
                refreshDownloadPath();
            }
        }
        super.onTaskResult(task);
    }

    @Override
    public void onDialogClick(EasyDialog dialog, Object createTag,
                              Map<String, Object> dialogParams, int which) {
        // The tag matches the one given in showClearCacheDialog, and which 0 is its confirm
        // button.
        if ("delete_cache".equals(createTag)) {
            if (0 == which) {
                showLoading("正在清除缓存文件...", true, null);
                sendTask(AppConstants.TaskGroups.TaskNames.fileOperator, 17, 1,
                        3, AppConstants.Paths.cacheDir, false);
            }
        }
        super.onDialogClick(dialog, createTag, dialogParams, which);
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (R.id.spider_cache_sv == id) {
            // The static defaults are overwritten as well as stored, so code that reads them in
            // this process sees the new value.
            AppConstants.PlayerSettings.diskCacheDefault = isChecked;
            SettingsStore.putBoolean(
                    AppConstants.PlayerSettings.diskCacheKey, AppConstants.PlayerSettings.diskCacheDefault);
            showEnableToast(AppConstants.PlayerSettings.diskCacheDefault);
        } else if (R.id.spider_auto_play_sv == id) {
            AppConstants.PlayerSettings.autoPlayDefault = isChecked;
            SettingsStore.putBoolean(
                    AppConstants.PlayerSettings.autoPlayKey, AppConstants.PlayerSettings.autoPlayDefault);
            showEnableToast(AppConstants.PlayerSettings.autoPlayDefault);
        }
    }

    /**
     * Unlike initViews, this does not create the directory.
     */
    private void refreshDownloadPath() {
        downloadPath = SettingsStore.getString(BundleKeys.Dirs.downloadDirKey,
                AppConstants.Paths.downloadDir);
        downloadPathText.setText(downloadPath);
    }

    private void showClearCacheDialog() {
        showAlertDialog(getString(R.string.common_alert_dialog_title), "本地缓存文件是为了减少您手机访问网络的次数，所以可以有效的减少您的网络流量的使用，如果手机存储空间足够使用，不建议您删除缓存文件。\n您现在确认要删除缓存文件？", new String[]{
                getString(R.string.common_alert_dialog_confirm_tip),
                getString(R.string.common_alert_dialog_cancel_tip)}, "delete_cache");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (R.id.cache_layout == id) {
            // A tap before the size reply only shows a wait toast.
            if (cacheCalculated) {
                showClearCacheDialog();
            } else {
                ToastUtil.show("不要着急哦，正在计算缓存大小~");
            }
        } else if (R.id.download_path_layout == id) {
            FilePathSelectActivity.launch(false, this.downloadPath);
        }
    }
}
