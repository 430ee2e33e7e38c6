/*
 * Downloads URLs to local files on a pool of two daemon threads and reports start, progress, error
 * and finish on the main thread to the newest ServiceIdentity registered for the task's module id.
 * enqueue records the task, creates its file and schedules transfer; transfer lets only one run of
 * a task go at a time and restarts it if it was enqueued again while stopping; download resumes
 * from the file's length with an HTTP Range request. pause and cancel only set flags that the copy
 * loop checks after each read: a cancelled task's file is deleted, a paused one is kept. Tasks
 * leave the map on finish, on failure or when the copy loop sees a cancel.
 */
package com.melsabex.assistant.download;

import android.content.Context;

import com.melsabex.assistant.base.AssistantRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The download engine: fetches a URL into a local file over HTTP on a background thread and
 * reports start, progress, error and finish to the ServiceIdentity registered for the task's
 * module id. A paused task keeps its partial file and goes on from there when enqueued again.
 */
public class DecodeManager {
    /**
     * Codes passed to onDecodeError: storage full when usable space is below the expected length,
     * transfer for HTTP errors, short bodies and other I/O failures.
     */
    public static final int ERROR_STORAGE_FULL = -1002;
    public static final int ERROR_TRANSFER = -1001;

    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Progress is posted at most once per 200 ms of copying, plus one final report just before
     * finish.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static DecodeManager instance;

    /**
     * Copy-on-write, so the main thread can search identities while other threads register or
     * unregister without locking.
     */
    private final List<ServiceIdentity> identities = new CopyOnWriteArrayList<ServiceIdentity>();
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
    /**
     * Every id passed to cancelTask, kept even when no task has that id; entries are never
     * removed, so isCancelled stays true for that id.
     */
    private final Set<Integer> cancelledIds = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Two worker threads, so at most two transfers run at once and the rest wait in the pool's
     * queue; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "decode");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Synchronized, so concurrent first calls share one instance; the context is not kept.
     */
    public static synchronized DecodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new DecodeManager();
        }
        return instance;
    }

    public void register(ServiceIdentity identity) {
        // An identity already in the list, by equals, is not added again, so registering twice
        // does not double its callbacks.
        if (!identities.contains(identity)) {
            identities.add(identity);
        }
    }

    public void unregister(ServiceIdentity identity) {
        identities.remove(identity);
    }

    /**
     * Downloads srcUrl to localPath once for each decode task.
     */
    public void decode(String srcUrl, String localPath, int moduleId, DecodeTask[] decodeTasks) {
        // Each decode task becomes its own DownloadTask with the same URL and path, carrying its
        // page URL in extras under URL_KEY and its notify flag.
        for (DecodeTask decodeTask : decodeTasks) {
            DownloadTask task = new DownloadTask(decodeTask.type);
            task.playUrl = srcUrl;
            task.localPath = localPath;
            task.moduleId = moduleId;
            task.notifyEnabled = decodeTask.notifyEnabled;
            task.putExtra(DecodeTask.URL_KEY, decodeTask.url);
            enqueue(task);
        }
    }

    /**
     * Downloads url to the file fileName.
     *
     * @return the task id, for cancelTask
     */
    public int startTask(String fileName, String url, int moduleId) {
        DownloadTask task = new DownloadTask();
        task.playUrl = url;
        task.localPath = fileName;
        task.moduleId = moduleId;
        enqueue(task);
        return task.id;
    }

    public void enqueue(final DownloadTask task) {
        // Clearing paused and cancelled makes enqueue also the resume of a paused task, and
        // putting it back in the map lets cancelTask find it again.
        task.paused = false;
        task.cancelled = false;
        task.state = DownloadTask.STATE_QUEUED;
        tasks.put(task.id, task);
        try {
            // the file stands from the time the task is queued, so that a restart finds the task
            new File(task.localPath).getAbsoluteFile().getParentFile().mkdirs();
            new File(task.localPath).createNewFile();
        } catch (IOException e) {
            // the transfer reports it
        }
        // If a run of this task is still stopping, the new run returns at once and the finishing
        // one starts it again from its finally block.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(task);
            }
        });
    }

    public void pause(DownloadTask task) {
        if (task != null) {
            // Only flags change; the copy loop stops after its next read and keeps both the
            // partial file and the map entry.
            task.paused = true;
            task.state = DownloadTask.STATE_PAUSED;
        }
    }

    public void cancel(Cancellable task) {
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelTask(int taskId) {
        // The id is recorded before the lookup, so isCancelled is true even when the task has
        // already left the map.
        cancelledIds.add(taskId);
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            cancel(task);
        }
    }

    public boolean isCancelled(int requestId) {
        return cancelledIds.contains(requestId);
    }

    private void transfer(DownloadTask task) {
        // Checking and setting active under the task's lock keeps two runs of one task from
        // downloading together; a paused or cancelled task is not started.
        synchronized (task) {
            if (task.active || task.paused || task.cancelled) {
                return;
            }
            task.active = true;
        }
        try {
            download(task);
        } finally {
            boolean resumedMeanwhile;
            synchronized (task) {
                task.active = false;
                // Example: pause stops the copy loop and enqueue is called before this block runs;
                // that enqueue's run saw active true and returned, so here the state is queued and
                // not paused, and this thread runs the task again.
                resumedMeanwhile = task.state == DownloadTask.STATE_QUEUED && !task.paused && !task.cancelled;
            }
            // a resume that came while this transfer was stopping starts it again
            if (resumedMeanwhile) {
                transfer(task);
            }
        }
    }

    private void download(DownloadTask task) {
        task.state = DownloadTask.STATE_RUNNING;
        reportStarted(task);
        File file = new File(task.localPath);
        HttpURLConnection connection = null;
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes already on disk set the resume point; 40000 bytes sends "Range: bytes=40000-".
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.playUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 416 with bytes on disk is taken as the file being complete: both sizes become the
            // file length and the task finishes with no copying.
            if (code == 416 && done > 0) {
                task.completedSize = done;
                task.fileSize = done;
                finish(task);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(task, ERROR_TRANSFER, "HTTP " + code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply ignored the range and sends the whole body, so counting restarts at
                // zero and the file is opened without append, replacing the partial data.
                done = 0;
            }
            long length = connection.getContentLength();
            task.completedSize = done;
            // The content length covers only the remainder, so the total is done plus it: 40000 on
            // disk and 60000 sent give 100000; an unknown length leaves -1 until the end.
            task.fileSize = length < 0 ? -1 : done + length;
            // Space is checked only against the bytes still to come, not the whole file.
            if (length > 0 && parent != null && parent.getUsableSpace() < length) {
                fail(task, ERROR_STORAGE_FULL, "storage full");
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            boolean stopped = false;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flags are checked after a read, so that chunk is dropped unwritten; the
                    // file length did not grow, so a resume asks for those bytes again.
                    if (task.cancelled || task.paused) {
                        stopped = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    task.completedSize += n;
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk always reports.
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        progress(task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Cancel wins over pause: the partial file is deleted and the task leaves the map with
            // no callback posted.
            if (task.cancelled) {
                tasks.remove(task.id);
                file.delete();
                return;
            }
            if (stopped) {
                return;
            }
            // With no length the copied count becomes the size; with a known length, fewer bytes
            // than expected means the connection closed early and the partial file stays for a
            // later resume.
            if (task.fileSize < 0) {
                task.fileSize = task.completedSize;
            } else if (task.completedSize < task.fileSize) {
                fail(task, ERROR_TRANSFER, "connection closed before the end");
                return;
            }
            progress(task);
            finish(task);
        } catch (IOException e) {
            File parent = file.getAbsoluteFile().getParentFile();
            // An I/O error with less than one buffer of usable space left is reported as storage
            // full, any other as a transfer error.
            boolean full = parent != null && parent.exists() && parent.getUsableSpace() < BUFFER_SIZE;
            fail(task, full ? ERROR_STORAGE_FULL : ERROR_TRANSFER, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private ServiceIdentity findIdentity(int moduleId) {
        // The newest registration of a module wins: a dialog registers anew each time it is made.
        for (int i = identities.size() - 1; i >= 0; i--) {
            ServiceIdentity identity = identities.get(i);
            if (identity.getModuleId() == moduleId) {
                return identity;
            }
        }
        return null;
    }

    /**
     * The identity is looked up when the posted runnable runs on the main thread, not when it is
     * posted.
     */
    private void reportStarted(final DownloadTask task) {
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                ServiceIdentity identity = findIdentity(task.moduleId);
                if (identity != null) {
                    identity.onDecodeStarted(task.id, task);
                }
            }
        });
    }

    private void progress(final DownloadTask task) {
        // Sizes are read here, so the callback sees these values even if copying has moved on; a
        // total of -1 is passed while the length is unknown.
        final int total = (int) task.fileSize;
        final int done = (int) task.completedSize;
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                ServiceIdentity identity = findIdentity(task.moduleId);
                if (identity != null) {
                    identity.onDecodeProgress(task.id, total, done, task);
                }
            }
        });
    }

    private void fail(final DownloadTask task, final int errorCode, final String message) {
        // State and map change on the worker thread before the post, so the listener already sees
        // the final state.
        task.state = DownloadTask.STATE_ERROR;
        tasks.remove(task.id);
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                ServiceIdentity identity = findIdentity(task.moduleId);
                if (identity != null) {
                    identity.onDecodeError(task.id, errorCode, message, task);
                }
            }
        });
    }

    private void finish(final DownloadTask task) {
        task.state = DownloadTask.STATE_DONE;
        tasks.remove(task.id);
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                ServiceIdentity identity = findIdentity(task.moduleId);
                if (identity != null) {
                    identity.onDecodeFinished(task.id, task.playUrl, task);
                }
            }
        });
    }
}
