package com.melsabex.assistant.http;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP request for HttpEngine: a GET, a POST of form fields, a multipart upload of a file,
 * or a download saved to a file.
 */
public class HttpRequest {
    public enum Method {
        METHOD_GET, METHOD_POST
    }

    private static final AtomicInteger IDS = new AtomicInteger();

    final String url;
    final Method method;
    final HttpCallback callback;
    final Object tag;
    int taskId = -IDS.incrementAndGet();
    String uploadPath;
    String uploadName;
    Hashtable uploadParams;
    String savePath;
    Map<String, Object> params;

    public HttpRequest(int requestType, String url, Method method, HttpCallback callback, Object tag) {
        this.url = url;
        this.method = method;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Makes the request a multipart upload of the file at path, sent under name with the given
     * form fields; a null path leaves it a plain request.
     */
    public void setUploadFile(String path, String name, Hashtable params) {
        this.uploadPath = path;
        this.uploadName = name;
        this.uploadParams = params;
    }

    /**
     * Saves the response body to this file; a null path keeps it as text.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Form fields of a POST.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
