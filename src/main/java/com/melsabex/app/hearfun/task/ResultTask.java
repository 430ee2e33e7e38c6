/*
 * Handles message tasks. For what 211, the String in args[0] becomes the task text. Every task is
 * then sent back, and handle returns false.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;

public class ResultTask extends BaseTask {

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.clientMessage;
    }

    @Override
    public boolean isMessage() {
        return true;
    }

    @Override
    public boolean handle(Task task){
        switch (task.getWhat()){
            case 211:
                Object[] args= task.getArgs();
                task.setText((String)args[0]);
                break;

            default:
                break;
        }
        // sendBack runs for every what value, not only 211.
        sendBack(task);
        return false;
    }

}
