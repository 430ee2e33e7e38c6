/*
 * Keeps the process-wide list of task listeners behind one lazily created instance. register,
 * unregister and clear lock that instance, and notifyListeners, reached from EventBus.sendBack,
 * posts each delivery to the main thread.
 */
package com.melsabex.assistant.mvcs.core.dispatch;

import android.content.Context;

import com.melsabex.assistant.base.AssistantRuntime;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The task listeners of this process; a task sent back reaches on the main thread the one whose
 * service name is its receiver, or each of them when it has none.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance;

    private final List<TaskListener> listeners = new ArrayList<TaskListener>();

    public static synchronized ListenerRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public synchronized void register(TaskListener listener) {
        // Registering the same listener again is ignored, so it still receives each task only
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(TaskListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    void notifyListeners(final Task task, final String receiver) {
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                List<TaskListener> current;
                synchronized (ListenerRegistry.this) {
                    // The listeners are copied under the lock and called outside it. A listener
                    // can then register or unregister from inside onTaskResult without a
                    // ConcurrentModificationException, and no lock is held while listener code
                    // runs.
                    current = new ArrayList<TaskListener>(listeners);
                }
                for (TaskListener listener : current) {
                    // A null receiver means a broadcast. A listener whose getServiceName returns
                    // null receives only broadcasts.
                    if (receiver == null || receiver.equals(listener.getServiceName())) {
                        listener.onTaskResult(task);
                    }
                }
            }
        });
    }
}
