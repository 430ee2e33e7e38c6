/*
 * Callbacks through which a PCS request reports its result, progress and total size.
 */
package com.melsabex.app.hearfun.baidu;

public interface TransferListener {
    void onResult(TaskResult result);

    void onProgress(int taskId, int progress, int max);

    void onTransferProgress(int requestId, long total, long done);

    void onTotalSize(long totalSize);
}
