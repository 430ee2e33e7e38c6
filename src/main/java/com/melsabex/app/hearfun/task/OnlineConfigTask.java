/*
 * Connects Umeng online configuration to the task system. The constructor registers the instance
 * as the configuration listener. handle with what 1 asks Umeng to refresh. onDataReceived receives
 * the data: for non-null data it clears the RemoteConfig cache, lets UmengFileUpdater apply the
 * JSON, and reads a version-update string. A new what-1 task with state 1 is sent back only if
 * that string parses to a VersionUpdate.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.manager.UpdateDialogHelper;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigTask extends BaseTask implements UmengOnlineConfigureListener {

    public OnlineConfigTask() {
        MobclickAgent.setOnlineConfigureListener(this);
    }

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.updateUmengDynamicParams;
    }

    @Override
    public boolean handle(Task task) {
        // A null task and any what other than 1 do nothing and still return true.
        if (task != null) {
            switch (task.getWhat()) {
                case 1:
                    MobclickAgent.updateOnlineConfig(MyApplication.getInstance());
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onDataReceived(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        RemoteConfig.clearCache();

        UmengFileUpdater.getInstance().updateFromJson(jsonObject);
        String jsonStr = null;
        try {
            // A missing key throws JSONException, which is caught. jsonStr then stays null and the
            // update step below is skipped.
            jsonStr = jsonObject.getString(RemoteConfig.ConfigKeys.versionUpdateKey);
        } catch (JSONException e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
        }

        if (StringUtils.isNotEmpty(jsonStr)) {
            VersionUpdate update = GsonProvider.getInstance().fromJson(jsonStr, VersionUpdate.class);
            if (update != null) {
                // The update is stored with the dialog helper before the notice task is sent, so
                // whatever receives it can read the update from there.
                UpdateDialogHelper.getInstance().setVersionUpdate(update);

                Task task = obtain(1);
                task.setState(1);
                sendBack(task);
            }
        }


    }
}
