package com.melsabex.app.hearfun.domain.launch;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;

/**
 * Starts the work of the main process after its set-up: the asynchronous init and the online
 * configuration request.
 */
public class LaunchService {

    public static void start() {
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.asychronizedInit, null, 17, 1, 1);
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.updateUmengDynamicParams, null, 17, 1, 1);
    }
}
