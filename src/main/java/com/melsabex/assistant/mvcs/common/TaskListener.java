package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * Receives, on the main thread once registered with ListenerRegistry, the answers to the tasks
 * sent under its service name and each message or task without sender sent back in this process.
 * The base activity registers one listener and hands each task to its single hook
 * {@code onTaskResult(Task)}, which its subclasses override.
 */
public interface TaskListener {
    void onTaskResult(Task task);

    /**
     * The name this listener sends its own tasks under.
     */
    String getServiceName();
}
