package com.melsabex.assistant.mvcs.core.dispatch;

import com.melsabex.app.hearfun.task.BaseTask;
import com.melsabex.assistant.base.AssistantRuntime;
import com.melsabex.assistant.base.TaskDispatcher;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ContextHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends tasks to the task group registered in this process and hands their answers back. A task
 * stays findable by group and id from sending until it is sent back.
 */
public class EventBus {
    private static final int MAX_PENDING = 64;
    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, BaseTask> tasks = new HashMap<String, BaseTask>();
    private final Map<String, Task> pending = new LinkedHashMap<String, Task>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Task> eldest) {
            return size() > MAX_PENDING;
        }
    };

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(BaseTask task) {
        tasks.put(task.getTaskName(), task);
    }

    private synchronized BaseTask findTask(String group) {
        return tasks.get(group);
    }

    /**
     * Obtains a task of the group's handler in this process and runs it in the background.
     */
    public void sendTask(String group, String sender, int source, int processMode, int what,
                         Object... args) {
        final BaseTask owner = findTask(group);
        if (owner == null) {
            AssistantRuntime.log("no task group " + group);
            return;
        }
        final Task task = owner.obtain(what);
        task.setSender(sender);
        task.setArgs(args);
        synchronized (this) {
            pending.put(key(group, task.getUrl()), task);
        }
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                owner.dispatch(task);
            }
        });
    }

    public synchronized Task getTask(String group, String id) {
        return pending.get(key(group, id));
    }

    /**
     * Ends the wait of a task held for a repair: it is sent again with its request bundle, which
     * the repair page has changed.
     */
    public void complete(String group, String id) {
        final Task task;
        synchronized (this) {
            task = pending.get(key(group, id));
        }
        final BaseTask owner = findTask(group);
        if (task == null || owner == null) {
            return;
        }
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                owner.dispatch(task);
            }
        });
    }

    /**
     * An answer from the service process: on the main thread the group's handler may hold it for
     * a repair, or executes it.
     */
    public void onResult(final Task task) {
        final BaseTask owner = findTask(task.getTaskName());
        if (owner == null) {
            return;
        }
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                String key = key(task.getTaskName(), task.getUrl());
                synchronized (EventBus.this) {
                    Task origin = pending.get(key);
                    if (origin != null) {
                        task.setArgs(origin.getArgs());
                    }
                }
                if (owner.openRepairPage(task)) {
                    synchronized (EventBus.this) {
                        pending.put(key, task);
                    }
                    return;
                }
                owner.execute(task);
            }
        });
    }

    /**
     * Delivers a finished task to the listener of this process named receiver, or to all of them
     * when receiver is null.
     */
    public void sendBack(Task task, String receiver) {
        synchronized (this) {
            pending.remove(key(task.getTaskName(), task.getUrl()));
        }
        ListenerRegistry.getInstance(ContextHolder.getContext()).notifyListeners(task, receiver);
    }

    private static String key(String group, String id) {
        return group + '/' + id;
    }
}
