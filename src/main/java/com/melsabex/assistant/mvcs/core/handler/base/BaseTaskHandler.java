package com.melsabex.assistant.mvcs.core.handler.base;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.service.core.ServiceManager;

/**
 * The service-side worker of one task group, hosted by the service's binder.
 */
public abstract class BaseTaskHandler {
    /**
     * The task group handled.
     */
    public abstract String getName();

    public abstract void handleTask(Task task);

    /**
     * Returns the task with its answer to the process that sent it; may be called more than once
     * for one request.
     */
    public void sendResult(Task task) {
        ServiceManager.sendResult(task);
    }
}
