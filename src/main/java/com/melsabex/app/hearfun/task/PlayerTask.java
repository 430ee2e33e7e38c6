/*
 * Handles player messages whose delivery depends on a sender tag. obtain marks tasks key-held.
 * prepareBundle copies values from args into the bundle, the int value and the text, keyed by
 * what. execute acts on the task and decides whether to call sendBack, mostly by comparing the
 * bundle's come-from tag with the app's processTag. handle always returns false.
 */
package com.melsabex.app.hearfun.task;

import android.os.Bundle;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.player.PlayInfo;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.assistant.mvcs.aidl.Task;

public class PlayerTask extends BaseTask {

    /**
     * 覆盖BaseTask的同名方法，首先谋取钥匙
     *
     * @param type 当前Task的type
     * @return 当前Task
     */
    @Override
    public Task obtain(int type) {
        Task task = super.obtain(type);
        task.setKeyHeld(true);
        return task;
    }

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.playMessage;
    }

    @Override
    public boolean isMessage() {
        return true;
    }


    /**
     * 异步消息处理方法
     *
     * @param task
     * @return true: 全部处理完成;false: 异步线程即将操作Task,持有者必须持有task的钥匙
     */
    @Override
    public boolean handle(Task task) {
        return false;
    }


    @Override
    protected boolean prepareBundle(Task task) {
        int what = task.getWhat();
        // With null args the bundle stays null, and setBundle(null) below leaves the task with no
        // bundle.
        Bundle bundle = null;

        Object[] args = task.getArgs();
        if (args != null) {
            bundle = new Bundle();
            // The come-from tag is recorded only when args[0] is a String; for what 200, args[0]
            // is the position, so no tag is set.
            if (args.length > 0 && args[0] instanceof String) {
                bundle.putString(AppConstants.IntentExtras.comeFromKey, (String) args[0]);
            }
        }

        switch (what) {

            case 200:
                // For 200, args[0] must be a non-null Integer position and args[1] the id string.
                task.setIntValue((int) args[0]);
                task.setText((String) args[1]);
                break;

            case 203:
                // For 203 and 204 the int value comes from args[1], with args[0] normally being
                // the sender tag.
                task.setIntValue((int) args[1]);
                break;

            case 204:
                task.setIntValue((int) args[1]);
                break;

            case 205:
                // For 205 the int value is optional and is read only when a second argument
                // exists.
                if (args.length >= 2) {
                    task.setIntValue((int) args[1]);
                }
                break;

            case 206:
                // For 206, id, tips and times go into the bundle rather than onto the task, so
                // args must be non-null here.
                bundle.putString("id", (String) args[1]);
                bundle.putString("tips", (String) args[2]);
                bundle.putInt("times", (int) args[3]);
                break;

            default:
                break;
        }

        task.setBundle(bundle);
        return super.prepareBundle(task);
    }

    @Override
    public void execute(Task task) {
        int what = task.getWhat();
        Bundle bundle = task.getBundle();
        // When skipSendBack ends true, the task is not sent back here.
        boolean skipSendBack = true;
        switch (what) {
            case 200:
                String id = task.getText();
                int position = task.getIntValue();
                // A negative position clears the stored play info instead of saving it. Example:
                // position -1 removes the cur_play_info entry. Both paths send the task back.
                if (position < 0) {
                    SessionCache.getInstance().remove("cur_play_info");
                    skipSendBack = false;
                    break;
                }
                PlayInfo playInfo = new PlayInfo(id, position);
                SessionCache.getInstance().put("cur_play_info", playInfo);
                skipSendBack = false;
                break;
            case 202: {
                if (bundle != null) {
                    String comeFrom = bundle.getString(AppConstants.IntentExtras.comeFromKey);
                    // Favorites reload only when the sender tag differs from processTag,
                    // including when no tag was set.
                    if (!AppConstants.AppInfo.processTag.equals(comeFrom)) {
                        FavoriteManager.getInstance().reloadFavorites();
                    }
                }
                skipSendBack = false;
            }
            break;

            case 203:
            case 204:
                // 203 and 204 skip sendBack only when the tag equals processTag.
                if (bundle != null && AppConstants.AppInfo.processTag.equals(bundle.getString(AppConstants.IntentExtras.comeFromKey))) {
                    break;
                }
                skipSendBack = false;
                break;
            case 205: {
                if (bundle != null) {
                    // isFromOthers is also true when no tag was set, since equals on processTag
                    // with null is false.
                    boolean isFromOthers = !AppConstants.AppInfo.processTag.equals(bundle.getString(AppConstants.IntentExtras.comeFromKey));
                    // Only a message tagged by PlayService changes the scheduled-exit flag. An int
                    // value of 1 turns it on and any other value turns it off.
                    if (PlayService.PROCESS_TAG.equals(bundle.getString(AppConstants.IntentExtras.comeFromKey))) {
                        boolean exitOn = false;
                        if (task.getIntValue() == 1) {
                            exitOn = true;
                        }

                        AppConstants.PlayerSettings.scheduledExitOn = exitOn;
                    }
                    // With a bundle, the task is sent back only when the tag differs from
                    // processTag. Without a bundle, it is always sent back.
                    if (isFromOthers) {
                        skipSendBack = false;
                    }
                } else {
                    skipSendBack = false;
                }

            }
            break;

            case 206: {
                // 206 is sent back unless the tag equals processTag.
                String comeFrom = bundle.getString(AppConstants.IntentExtras.comeFromKey);
                if ((AppConstants.AppInfo.processTag.equals(comeFrom))) {
                } else {
                    skipSendBack = false;
                }

            }
            break;
            default:

                // Any other what value is always sent back.
                skipSendBack = false;
                break;
        }

        if (!skipSendBack) {
            sendBack(task);
        }
    }
}
