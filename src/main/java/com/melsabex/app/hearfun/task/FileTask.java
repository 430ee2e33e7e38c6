/*
 * Runs file operations on the "cache" executor. For what 2 it reads a path and stores the
 * converted result as the task text. For what 3 it deletes a path. Each job sets state 1 or 2,
 * then sends the task back from the worker thread. handle returns false for these two cases and
 * true for a null task or any other what, which is left untouched.
 */
package com.melsabex.app.hearfun.task;

import com.toolkit.thread.pool.ExecutorPool;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;

import org.ixrotor.common.util.FileUtils;
import org.ixrotor.common.util.StringConverter;

import java.io.File;

public class FileTask extends BaseTask {
    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.fileOperator;
    }

    @Override
    public boolean handle(final Task task) {
        if (task == null) {
            return true;
        }

        final Object[] args = task.getArgs();
        switch (task.getWhat()) {
            // For what 2, args[0] is a folder path. The size of its files is read and converted on
            // the "cache" executor, then sent back with state 1.
            case 2:
                ExecutorPool.getInstance().getExecutor("cache").execute(new Runnable() {
                    @Override
                    public void run() {
                        task.setText(StringConverter.convert(FileUtils.readFile((String) args[0])));
                        task.setState(1);
                        sendBack(task);
                    }
                });
                // Returns false because the worker still holds the task and will send it back
                // later.
                return false;

            case 3:
                ExecutorPool.getInstance().getExecutor("cache").execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = (String) args[0];
                        // args[1] is unboxed to a boolean, so it must be a non-null Boolean.
                        // Otherwise the job throws on the worker and sendBack is never reached.
                        boolean andFolder = (Boolean) args[1];
                        // A true result from FileUtils.delete gives state 1 and false gives state
                        // 2. andFolder is passed through to decide whether folders are removed
                        // too.
                        if (FileUtils.delete(new File(path), andFolder)) {
                            task.setState(1);
                        } else {
                            task.setState(2);
                        }
                        sendBack(task);
                    }
                });
                return false;
            default:
                break;
        }
        return true;
    }
}
