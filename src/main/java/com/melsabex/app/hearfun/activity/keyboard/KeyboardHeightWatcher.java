package com.melsabex.app.hearfun.activity.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {
    public interface KeyboardListener {
        /**
         * Called when the keyboard visibility has changed.
         *
         * @param shown is true when keyboard is shown, false if keyboard was hidden.
         */
        void onKeyboardVisibilityChanged(boolean shown);
    }

    boolean keyboardShown;
    KeyboardListener callback;

    public KeyboardHeightWatcher() {
        keyboardShown = false;
    }

    public KeyboardHeightWatcher attachTo(Activity activity) {
        // Watches the activity's content view.
        return attachToView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public KeyboardHeightWatcher attachToView(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                //visibleFrame will be populated with the coordinates of your view that area still visible.
                view.getWindowVisibleDisplayFrame(visibleFrame);

                // Root view height minus the height of the visible frame. A soft keyboard shrinks
                // the visible frame, so the gap grows.
                int heightDiff = view.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    // Repeated layouts in the same state return early, so the callback fires only
                    // when the state flips.
                    if (keyboardShown) return;
                    // The state is tracked even with no callback set.
                    keyboardShown = true;
                    if (callback == null) return;
                    callback.onKeyboardVisibilityChanged(true);
                } else {
                    if (!keyboardShown) return;
                    keyboardShown = false;
                    if (callback == null) return;
                    callback.onKeyboardVisibilityChanged(false);
                }
            }
        });

        return this;
    }

    public KeyboardHeightWatcher setCallback(KeyboardListener listener) {
        callback = listener;
        return this;
    }
}
