/*
 * Shows a toast with the application context from whichever thread calls it: on the main thread it
 * is shown at once, and from any other thread it is posted to a Handler on the main looper,
 * created when the class loads.
 */
package com.melsabex.app.hearfun.view.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melsabex.app.hearfun.application.MyApplication;

/**
 * Shows toasts with the application context, from any thread.
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(MyApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(final String text, final int duration) {
        // A null text shows nothing rather than reaching Toast.makeText.
        if (text == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread; off it, the text and
        // duration are captured as finals and the toast is built and shown later on the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), text, duration).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), text, duration).show();
                }
            });
        }
    }
}
