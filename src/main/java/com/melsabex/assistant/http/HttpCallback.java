package com.melsabex.assistant.http;

/**
 * Hears of an HttpRequest sent by HttpEngine.enqueue, on the main thread.
 */
public interface HttpCallback {
    /**
     * @param upload true for the bytes of an upload, false for those of a download to a file
     */
    void onProgress(int taskId, int progress, int max, boolean upload);

    /**
     * @param httpStatus the response code, or -1 when no response came
     * @param body       the response text, or the save path of a download to a file
     */
    void onResult(int requestId, int httpStatus, Object body, Object tag);
}
