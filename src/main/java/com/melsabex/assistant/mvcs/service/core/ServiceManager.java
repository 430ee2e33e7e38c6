/*
 * Carries tasks between this process and the process that hosts the task handlers, using raw
 * Binder transactions rather than an AIDL interface. submit parcels a task and sends it oneway to
 * the service binder. There Host runs it on the handler of its group, and
 * BaseTaskHandler.sendResult sends the answer oneway to the task's replyTo, which is this
 * process's callback binder; the callback then hands it to EventBus.onResult. The binding state
 * and the queue of waiting tasks are shared between binder, main and worker threads, and are
 * guarded by the instance lock. Until connect has been called, submitted tasks are answered inside
 * this process.
 */
package com.melsabex.assistant.mvcs.service.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.melsabex.app.hearfun.task.BaseTask;
import com.melsabex.assistant.base.AssistantRuntime;
import com.melsabex.assistant.base.TaskDispatcher;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.handler.base.BaseTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers this process's task groups and carries their tasks to the service process through
 * the service's binder ({@link Host}); answers come back on this process's callback binder.
 */
public class ServiceManager {
    /**
     * Host and the callback are built from this same class in both processes, so these codes agree
     * on both sides of each transaction.
     */
    private static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_SUBMIT = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_RESULT = IBinder.FIRST_CALL_TRANSACTION + 2;

    private static final ServiceManager INSTANCE = new ServiceManager();

    /**
     * Tasks submitted while no service binder is held. The next successful onServiceConnected
     * resends them through flush.
     */
    private final List<Task> queue = new ArrayList<Task>();
    private Context context;
    private String serviceClass;
    private IBinder service;
    private ServiceConnection connection;
    /**
     * Records that a task arrived while a binding was still pending. If that binding then yields a
     * null binder, this flag allows exactly one rebind.
     */
    private boolean queuedWhileBinding;

    private final Binder callback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_RESULT) {
                // This runs on a binder thread. EventBus.onResult moves the work to the main
                // thread.
                EventBus.getInstance().onResult(Task.CREATOR.createFromParcel(data));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    };

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void register(BaseTask task) {
        EventBus.getInstance().addTask(task);
    }

    /**
     * Binds to the service that hosts the task handlers; tasks submitted before the binder
     * arrives wait for it.
     */
    public void connect(Context context, String serviceClass) {
        synchronized (this) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.serviceClass = serviceClass;
        }
        bind();
    }

    private void bind() {
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ServiceManager.this) {
                    // A pending binding, a binder already held, or connect not yet called each
                    // make bind a no-op. Repeated submits therefore never stack up bindings.
                    if (connection != null || service != null || context == null) {
                        return;
                    }
                    connection = new Connection();
                    Intent intent = new Intent().setClassName(context, serviceClass);
                    // A refused bind clears the connection so the next submit can try again. The
                    // queued tasks stay queued until then.
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        connection = null;
                    }
                }
            }
        });
    }

    private class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            boolean retry;
            synchronized (ServiceManager.this) {
                // Callbacks from a connection that has since been replaced or dropped, for example
                // after a failed send, are ignored.
                if (connection != this) {
                    return;
                }
                if (binder == null) {
                    // No binder was handed over: drop this binding; tasks that came while it was
                    // pending get one more try, the others wait for the next submit.
                    context.unbindService(this);
                    connection = null;
                    retry = queuedWhileBinding;
                    queuedWhileBinding = false;
                } else {
                    service = binder;
                    retry = false;
                }
            }
            if (binder != null) {
                Parcel data = Parcel.obtain();
                try {
                    // Registers this process's callback with Host, so that tasks of groups Host
                    // has no handler for are relayed here too.
                    data.writeStrongBinder(callback);
                    binder.transact(TRANSACTION_REGISTER, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    AssistantRuntime.log("register failed " + e);
                } finally {
                    data.recycle();
                }
                // Queued tasks are resent off the main thread. flush calls submit, which now finds
                // the binder set.
                TaskDispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                });
            } else if (retry) {
                bind();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceManager.this) {
                // Only the binder is cleared and the connection is kept. bind therefore stays a
                // no-op, and new submits queue until this same connection reports a binder again.
                if (connection == this) {
                    service = null;
                }
            }
        }
    }

    /**
     * Sends the task to the service's handler of its group. Without a service the task is
     * answered in this process as it is.
     */
    public void submit(Task task) {
        // Set on every path, so that a handler in the service process can send its answer back to
        // this process.
        task.setReplyTo(callback);
        IBinder target;
        synchronized (this) {
            if (serviceClass == null) {
                target = null;
            } else {
                if (service == null) {
                    // Using |= keeps the flag set across several submits until a null-binder
                    // connection consumes it.
                    queuedWhileBinding |= connection != null;
                    queue.add(task);
                    bind();
                    return;
                }
                target = service;
            }
        }
        // With no service class configured, the task goes straight back into EventBus.onResult as
        // it is.
        if (target == null) {
            EventBus.getInstance().onResult(task);
            return;
        }
        // After a failed transaction, the binder and its binding are dropped only if no other
        // thread has replaced them already. The task is then queued and a rebind started, and the
        // next connection flushes it.
        if (!send(target, TRANSACTION_SUBMIT, task)) {
            synchronized (this) {
                if (service == target) {
                    service = null;
                    if (connection != null) {
                        context.unbindService(connection);
                        connection = null;
                    }
                }
                queue.add(task);
            }
            bind();
        }
    }

    private void flush() {
        List<Task> waiting;
        synchronized (this) {
            // The queue is copied and cleared under the lock. submit can then queue tasks again if
            // the binder is lost, without changing the list being iterated.
            waiting = new ArrayList<Task>(queue);
            queue.clear();
        }
        for (Task task : waiting) {
            submit(task);
        }
    }

    /**
     * Returns an answered task to the process it came from.
     */
    public static void sendResult(Task task) {
        // An answer to a task without replyTo is dropped, and a failed send is only logged.
        IBinder target = task.getReplyTo();
        if (target != null) {
            send(target, TRANSACTION_RESULT, task);
        }
    }

    /**
     * The transaction is oneway, so true means only that the parcel was handed over, not that the
     * other side handled it.
     */
    private static boolean send(IBinder target, int code, Task task) {
        Parcel data = Parcel.obtain();
        try {
            task.writeToParcel(data, 0);
            target.transact(code, data, null, IBinder.FLAG_ONEWAY);
            return true;
        } catch (RemoteException e) {
            AssistantRuntime.log("transact failed " + e);
            return false;
        } finally {
            data.recycle();
        }
    }

    /**
     * The service's binder: runs each task on the handler of its group, and relays tasks of a
     * group without handler to every connected process.
     */
    public static class Host extends Binder {
        /**
         * Handlers are keyed by group name. Adding a second handler with the same name replaces
         * the first.
         */
        private final Map<String, BaseTaskHandler> handlers = new HashMap<String, BaseTaskHandler>();
        /**
         * Callback binders of connected processes, kept in the order they were added. A client is
         * removed when a relay to it fails.
         */
        private final Set<IBinder> clients = new LinkedHashSet<IBinder>();

        public synchronized void addHandler(BaseTaskHandler handler) {
            handlers.put(handler.getName(), handler);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_REGISTER) {
                IBinder client = data.readStrongBinder();
                synchronized (this) {
                    clients.add(client);
                }
                return true;
            }
            if (code == TRANSACTION_SUBMIT) {
                // The task is parsed on the binder thread, and its handler runs on TaskDispatcher
                // so a slow handler does not hold the binder thread.
                final Task task = Task.CREATOR.createFromParcel(data);
                TaskDispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(task);
                    }
                });
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private void handle(Task task) {
            BaseTaskHandler handler;
            List<IBinder> targets;
            synchronized (this) {
                // The sender is added as a client as well, so a process whose submit overtook its
                // register transaction still receives relays.
                if (task.getReplyTo() != null) {
                    clients.add(task.getReplyTo());
                }
                handler = handlers.get(task.getTaskName());
                targets = new ArrayList<IBinder>(clients);
            }
            if (handler != null) {
                handler.handleTask(task);
                return;
            }
            // With no handler for the group, the task is sent as a result to every client, its
            // sender included. Each receiving EventBus drops it when it has no task group of that
            // name.
            for (IBinder client : targets) {
                if (!send(client, TRANSACTION_RESULT, task)) {
                    synchronized (this) {
                        clients.remove(client);
                    }
                }
            }
        }
    }
}
