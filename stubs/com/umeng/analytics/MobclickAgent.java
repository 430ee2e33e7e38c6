// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent) and its online configuration.
// Events are only logged. updateOnlineConfig fetches the online params, a flat JSON object, over
// HTTP from the URL in the system property "umeng.onlineconfig.url", and hands them to the
// registered listener on the main thread. Without that setting it fetches nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    public static final String URL_PROPERTY = "umeng.onlineconfig.url";

    private static volatile UmengOnlineConfigureListener onlineConfigureListener;

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        // Only writes the event to the log, unlike the Umeng SDK, which records it for sending to
        // its analytics service.
        Log.i(TAG, "event " + eventId + " " + values);
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    public static void updateOnlineConfig(Context context) {
        final String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject params = new JSONObject(fetch(url));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UmengOnlineConfigureListener listener = onlineConfigureListener;
                            if (listener != null) {
                                listener.onDataReceived(params);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "online config fetch failed: " + url, e);
                }
            }
        }, "umeng-online-config").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
