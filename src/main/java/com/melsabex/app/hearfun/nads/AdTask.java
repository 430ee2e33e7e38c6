package com.melsabex.app.hearfun.nads;

import com.melsabex.app.hearfun.task.BaseTask;
import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * Task group of the ad module. No request is addressed to it in this build, so it handles none.
 */
public class AdTask extends BaseTask {
    public static final String NAME = "ads";

    @Override
    public String getTaskName() {
        return NAME;
    }

    @Override
    public boolean handle(Task task) {
        return false;
    }
}
