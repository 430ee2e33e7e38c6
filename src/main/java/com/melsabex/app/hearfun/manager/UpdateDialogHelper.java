/*
 * Offers an app update when the remote config lists a newer version code, and installs the package
 * the user accepts. `checkUpdate` picks a forced dialog or a general one and shows the general one
 * once per version unless told to show it anyway. `onButtonClick` then installs an already saved
 * package or downloads it first. Before installing, the package's name and signatures must match
 * the running app, or the file is deleted.
 */
package com.melsabex.app.hearfun.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.view.DownloadDialog;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.common.util.ScreenInfo;
import org.ixrotor.common.util.StorageInfo;

public class UpdateDialogHelper implements EasyDialog.DialogCallback {

    private static UpdateDialogHelper instance;

    /**
     * Read from `RemoteConfig` when the single instance is built. `setVersionUpdate` can replace
     * it later.
     */
    private VersionUpdate versionUpdate = RemoteConfig.getVersionUpdate();

    private UpdateDialogHelper() {
    }

    /**
     * Creates the instance on its first call, and later calls return the same one.
     */
    public static UpdateDialogHelper getInstance() {
        if (instance == null) {
            instance = new UpdateDialogHelper();
        }
        return instance;
    }

    /**
     * Returns true only if the archive parses, has this app's package name, and has signatures
     * equal to the installed app's. A missing installed package or null archive signatures gives
     * false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        Context context = MyApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A file that fails the signature match is deleted, so a later click downloads it again
     * instead of reusing it.
     */
    private void installApk(File file) {
        if (!isSignedLikeInstalledApp(file)) {
            file.delete();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ActivityStack.getInstance().getCurrentActivity().startActivity(intent);
    }

    /**
     * On completion the saved file goes through `installApk`, while a cancel does nothing.
     */
    private void downloadAndInstall(final String pathToSaveApk) {
        DownloadDialog downloadDialog = new DownloadDialog(pathToSaveApk);
        downloadDialog.setCallback(new DownloadDialog.DownloadCallback() {

            @Override
            public void onComplete() {
                installApk(new File(pathToSaveApk));
            }

            @Override
            public void onCancel() {

            }
        });
        downloadDialog.showAndDownload(versionUpdate.getFixDownloadUrl());
    }

    public void setVersionUpdate(VersionUpdate versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    @Override
    public void onItemClick(EasyDialog e, Object tag, Object returnValue, int whichButton) {
    }

    @Override
    public void onButtonClick(EasyDialog e, Object tag, Map<String, Object> returnValues, int whichButton) {
        if ("force_update".equals(tag)) {
            // Button 0 installs the update. Any other button in the forced dialog kills all of the
            // app's processes.
            if (whichButton != 0) {
                MyApplication.getInstance().killAllProcesses();
            } else {
                // The file name includes the target version code, so a package already saved for
                // that version is installed without downloading again.
                final String pathToSaveApk = AppConstants.Paths.apkDir + "enjoylisten_version_" + versionUpdate.getVersion() + ".apk";
                File file = new File(pathToSaveApk);
                if (!file.exists()) {
                    StorageInfo storageInfo = StorageInfo.getInstance(MyApplication.getInstance());
                    if (storageInfo.sdcardAvailable) {
                        downloadAndInstall(pathToSaveApk);
                    } else {
                        ToastUtil.show("升级版本功能需要存储卡支持，请先插入存储卡~");
                        // Returning here skips the dismiss below, so the dialog stays open and the
                        // user can try again.
                        return;
                    }
                } else {
                    installApk(file);
                }
            }
        } else if ("general_update".equals(tag)) {
            // Any button other than 0 in the general dialog just closes it.
            if (whichButton == 0) {
                final String pathToSaveApk = AppConstants.Paths.apkDir + "enjoylisten_version_" + versionUpdate.getVersion() + ".apk";
                File file = new File(pathToSaveApk);
                if (!file.exists()) {
                    StorageInfo storageInfo = StorageInfo.getInstance(MyApplication.getInstance());
                    if (storageInfo.sdcardAvailable) {
                        downloadAndInstall(pathToSaveApk);
                    } else {
                        ToastUtil.show("升级版本功能需要存储卡支持，请先插入存储卡~");
                        return;
                    }
                } else {
                    installApk(file);
                }
            }
        }
        e.dismiss();
    }

    /**
     * `forceShow` only affects the general dialog, letting it reappear for a version it was
     * already shown for.
     */
    public void checkUpdate(final boolean forceShow) {
        if (versionUpdate == null) {
            return;
        }

        int curVersionCode = MyApplication.getInstance().getVersionCode();

        // Nothing is shown when the installed version code is at least the offered one.
        if (curVersionCode >= versionUpdate.getVersion()) {
            return;
        }

        String title = null;
        String message = null;
        Activity activity = null;
        String buttons[] = null;
        UpdateDialogHelper updateDialogHelper = null;
        String tag = null;

        if (versionUpdate.shouldForceUpdate(curVersionCode)) {
            title = MyApplication.getInstance().getString(R.string.common_alert_dialog_title_update);
            message = versionUpdate.getForceUpdateWords();
            activity = ActivityStack.getInstance().getCurrentActivity();
            buttons = new String[]{MyApplication.getInstance().getString(R.string.common_alert_dialog_confirm_tip), MyApplication.getInstance().getString(R.string.common_alert_dialog_cancel_tip)};
            updateDialogHelper = instance;
            tag = "force_update";
        } else {
            // The shown version is stored in "update_tip" before the dialog appears. With 41
            // stored and offered, later calls return here unless `forceShow` is set.
            if (SettingsStore.getInt("update_tip", -1) != versionUpdate.getVersion() || forceShow) {
                SettingsStore.putInt("update_tip", versionUpdate.getVersion());
            } else {
                return;
            }

            title = MyApplication.getInstance().getString(R.string.common_alert_dialog_title_update);
            message = versionUpdate.getUpdateWords();
            activity = ActivityStack.getInstance().getCurrentActivity();
            buttons = new String[]{MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_update), MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_ignore)};
            updateDialogHelper = instance;
            tag = "general_update";
        }

        EasyDialog dialog = DialogFactory.createMessageDialog(activity, 0, 0, message, title, buttons, updateDialogHelper, tag);
        dialog.setCancelable(false);
        // The dialog cannot be cancelled, so only its buttons close it. Its width is the screen
        // width minus 100.
        dialog.setAttribute(ScreenInfo.getInstance(MyApplication.getInstance()).width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

}
