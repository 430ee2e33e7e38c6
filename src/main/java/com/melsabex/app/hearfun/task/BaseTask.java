package com.melsabex.app.hearfun.task;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.service.core.ServiceManager;

/**
 * The requesting side of one task group. A task is obtained, its args are put into a bundle,
 * it is handled here, and a task with a bundle crosses to the service process; its answer is
 * executed here and sent back to the listeners.
 */
public abstract class BaseTask {

    public abstract String getTaskName();

    public Task obtain(int type) {
        return new Task(getTaskName(), type);
    }

    /**
     * @return true when the task must cross to the service process
     */
    protected boolean prepareBundle(Task task) {
        return task.getBundle() != null;
    }

    /**
     * @return true: fully handled; false: a background thread still works on the task
     */
    public abstract boolean handle(Task task);

    /**
     * Runs one sent task: prepares it, handles it, and submits it to the service process when
     * it has a bundle.
     */
    public final void dispatch(Task task) {
        boolean remote = prepareBundle(task);
        handle(task);
        if (remote) {
            ServiceManager.getInstance().submit(task);
        }
    }

    /**
     * Processes an answer in the requesting process, on the main thread.
     */
    public void execute(Task task) {
        sendBack(task);
    }

    /**
     * @return true when the group's tasks are messages for every listener; the answer to a task
     * of another group reaches only the listener that sent it
     */
    public boolean isMessage() {
        return false;
    }

    public void sendBack(Task task) {
        EventBus.getInstance().sendBack(task, isMessage() ? null : task.getSender());
    }

    /**
     * Ends the task with this id once its background work is done: it is sent back to the
     * listeners and is no longer pending.
     */
    public void finish(String id) {
        Task task = EventBus.getInstance().getTask(getTaskName(), id);
        if (task != null) {
            sendBack(task);
        }
    }

    /**
     * @return true when the answer is held for a repair page, which completes it later
     */
    public boolean openRepairPage(Task task) {
        return false;
    }
}
