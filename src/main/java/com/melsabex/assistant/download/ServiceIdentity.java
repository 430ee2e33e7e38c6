package com.melsabex.assistant.download;

/**
 * A DecodeManager listener; it hears, on the main thread, of the transfers started under its
 * module id. The extra of each call is the DownloadTask.
 */
public interface ServiceIdentity {
    void onDecodeStarted(int taskId, Object extra);

    void onDecodeProgress(int taskId, int total, int done, Object extra);

    /**
     * @param errorCode -1002 when the storage is full
     */
    void onDecodeError(int taskId, int errorCode, String message, Object extra);

    void onDecodeFinished(int taskId, Object url, Object extra);

    int getModuleId();
}
