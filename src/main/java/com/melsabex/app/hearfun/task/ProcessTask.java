/*
 * Handles what 250 from its Integer status in args[0]. Status 3 sets state 1 and sends the task
 * back. Other statuses, other what values and a null task do nothing else. handle returns false on
 * every path.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;

public class ProcessTask extends BaseTask {

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.coinWall;
    }

    @Override
    public boolean handle(Task task) {
        if (task == null) {
            return false;
        }

        switch (task.getWhat()) {
            case 250:
                // args[0] must be a non-null Integer, or unboxing throws.
                int isSuccess = (Integer) task.getArgs()[0];
                switch (isSuccess){
                    case 1:
                        break;

                    case 0:
                        return false;

                    case 3:
                        task.setState(1);
                        sendBack(task);
                    break;

                }
                break;

            default:
                break;
        }

        return false;
    }


}
