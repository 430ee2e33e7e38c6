/*
 * Sends each HttpRequest over one HttpURLConnection and turns the response into a String: the body
 * text, or the save path when the body went to a file. enqueue runs send on TaskDispatcher and
 * posts the final status and body to the request's callback through AssistantRuntime.post. execute
 * runs send on the calling thread and reports nothing. send picks one of three bodies: a multipart
 * upload, a form POST, or none. upload and save feed one buffered copy loop that can post progress
 * for each chunk.
 */
package com.melsabex.assistant.http;

import com.melsabex.assistant.base.AssistantRuntime;
import com.melsabex.assistant.base.TaskDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends HttpRequests over HttpURLConnection, synchronously or on a background thread with the
 * progress and the result posted to the request's callback on the main thread.
 */
public class HttpEngine {
    private static final String CHARSET = "UTF-8";
    /**
     * Each read in copy moves at most 16 KB, so a reported transfer posts one onProgress per chunk
     * of up to this size.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final HttpEngine INSTANCE = new HttpEngine();

    public static HttpEngine getInstance() {
        return INSTANCE;
    }

    /**
     * The callback's requestId is request.taskId, a unique negative number unless setTaskId
     * changed it. status is a one-slot array because send writes the response code into it and the
     * posted runnable reads it after send returns.
     */
    public void enqueue(final HttpRequest request) {
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                final int[] status = new int[1];
                final Object body = send(request, status, true);
                if (request.callback != null) {
                    AssistantRuntime.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onResult(request.taskId, status[0], body, request.tag);
                        }
                    });
                }
            }
        });
    }

    /**
     * @return the response text (or the save path), null when no response came
     */
    public String execute(HttpRequest request) {
        // report is false, so no progress is posted and the status slot is thrown away; the caller
        // only sees text, a save path, an empty string or null.
        return send(request, new int[1], false);
    }

    private String send(HttpRequest request, int[] status, boolean report) {
        // Stays -1 when an IOException strikes before a response code is read, which the callback
        // then sees as httpStatus -1 with a null body.
        status[0] = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A set uploadPath wins over method, so an upload is always a multipart POST; a GET
            // sends no body and keeps HttpURLConnection's default method.
            if (request.uploadPath != null) {
                upload(connection, request, report);
            } else if (request.method == HttpRequest.Method.METHOD_POST) {
                byte[] form = formBody(request.params).getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Fixed-length mode streams the form instead of buffering it, and the length is
                // the UTF-8 byte count; for example, params {a: "x y", b: 1} give a=x+y&b=1, which
                // is 9 bytes.
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            status[0] = connection.getResponseCode();
            // Codes from 400 on come through the error stream, so a failed request still returns
            // the server's text; a null stream yields an empty string.
            InputStream in = status[0] >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                // Only responses below 300 are written to savePath; a redirect or error body is
                // returned as text instead.
                if (request.savePath != null && status[0] < 300) {
                    save(in, connection.getContentLength(), request, report);
                    return request.savePath;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes, -1, null, false);
                return bytes.toString(CHARSET);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AssistantRuntime.log("http failed " + request.url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void upload(HttpURLConnection connection, HttpRequest request, boolean report) throws IOException {
        // The boundary only has to differ from the content, and the current time makes each
        // request's boundary distinct from the previous one.
        String boundary = "----assistant" + System.currentTimeMillis();
        File file = new File(request.uploadPath);
        StringBuilder head = new StringBuilder();
        if (request.uploadParams != null) {
            // Each extra field becomes its own part ahead of the file part. For example, {uid: 7}
            // adds --boundary, a name="uid" header, a blank line and 7, with every line ending in
            // CRLF.
            for (Object key : request.uploadParams.keySet()) {
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n");
                head.append(request.uploadParams.get(key)).append("\r\n");
            }
        }
        String fileName = request.uploadName != null ? request.uploadName : file.getName();
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n");
        head.append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(CHARSET);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(CHARSET);

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The declared length must equal the bytes written: the head, then file.length() bytes of
        // the file, then the closing boundary in tailBytes.
        connection.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
        OutputStream out = connection.getOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            out.write(headBytes);
            // Progress goes out with upload true and the file length as max; the head and tail
            // bytes are not counted.
            copy(in, out, file.length(), report ? request : null, true);
            out.write(tailBytes);
        } finally {
            in.close();
            out.close();
        }
    }

    private void save(InputStream in, long length, HttpRequest request, boolean report) throws IOException {
        File file = new File(request.savePath);
        // The absolute form gives even a relative savePath a parent, whose directories are created
        // first. If they cannot be made, FileOutputStream throws and send returns null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // length comes from getContentLength, which is -1 when the server sends no length, so
            // max in onProgress can be -1.
            copy(in, out, length, report ? request : null, false);
        } finally {
            out.close();
        }
    }

    private void copy(InputStream in, OutputStream out, long total, HttpRequest request, boolean upload)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // A null request marks an unreported copy, such as reading a text body, so nothing is
            // posted.
            if (request != null && request.callback != null) {
                progress(request, (int) done, (int) total, upload);
            }
        }
    }

    /**
     * Each call posts its own runnable carrying its own counts, so the main thread sees the chunks
     * in the order they were copied.
     */
    private void progress(final HttpRequest request, final int done, final int total, final boolean upload) {
        AssistantRuntime.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onProgress(request.taskId, done, total, upload);
            }
        });
    }

    private static String formBody(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The separator goes before every pair but the first. Pairs follow the map's
                // iteration order, and a null map gives an empty body.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            }
        }
        return sb.toString();
    }
}
