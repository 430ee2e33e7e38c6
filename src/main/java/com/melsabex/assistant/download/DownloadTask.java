package com.melsabex.assistant.download;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download of playUrl to localPath, run by DecodeManager. State: 20 queued, 10 running,
 * 11 paused, 12 failed, 13 done.
 */
public class DownloadTask implements Cancellable {
    public static final int STATE_RUNNING = 10;
    public static final int STATE_PAUSED = 11;
    public static final int STATE_ERROR = 12;
    public static final int STATE_DONE = 13;
    public static final int STATE_QUEUED = 20;

    private static final AtomicInteger IDS = new AtomicInteger();

    public String localPath;
    public boolean paused;
    public String itemId;
    public boolean notifyEnabled;
    public int moduleId;
    public int urlHash;
    public String playUrl;

    final int id = IDS.incrementAndGet();
    private final int type;
    private final Map<String, Object> extras = new HashMap<String, Object>();
    volatile boolean cancelled;
    boolean active;
    volatile int state;
    volatile long completedSize;
    volatile long fileSize;

    public DownloadTask() {
        this(DecodeTask.DEFAULT_TYPE);
    }

    public DownloadTask(int type) {
        this.type = type;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Readies a task restored from storage: it waits paused until it is enqueued again.
     */
    public void prepare() {
        paused = true;
        state = STATE_PAUSED;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * The extra under key of the DownloadTask handed to a ServiceIdentity, or dflt.
     */
    @SuppressWarnings("unchecked")
    public static <T> T extractItem(Object extra, String key, T dflt) {
        if (extra instanceof DownloadTask) {
            Object value = ((DownloadTask) extra).extras.get(key);
            if (value != null) {
                return (T) value;
            }
        }
        return dflt;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public int getState() {
        return state;
    }

    /**
     * The completed part scaled to max; 0 while the size is unknown.
     */
    public int getProgress(int max) {
        long total = fileSize;
        return total <= 0 ? 0 : (int) (completedSize * max / total);
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getFileSize() {
        return fileSize;
    }
}
