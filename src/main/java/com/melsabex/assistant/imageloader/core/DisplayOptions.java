package com.melsabex.assistant.imageloader.core;

import android.widget.ImageView;

/**
 * How a request shows in its view: the placeholder while loading, the image on failure, their
 * scale types, and the widest the decoded image may be.
 */
public class DisplayOptions {

    public final int loadingResId;
    public final int failResId;
    public final int displayWidth;
    public final ImageView.ScaleType onBusyScaleType;
    public final ImageView.ScaleType onErrorScaleType;

    private DisplayOptions(int loadingResId, int failResId, int displayWidth,
            ImageView.ScaleType onBusyScaleType, ImageView.ScaleType onErrorScaleType) {
        this.loadingResId = loadingResId;
        this.failResId = failResId;
        this.displayWidth = displayWidth;
        this.onBusyScaleType = onBusyScaleType;
        this.onErrorScaleType = onErrorScaleType;
    }

    public static DisplayOptions create(int loadingResId, int failResId, int displayWidth,
            ImageView.ScaleType onBusyScaleType, ImageView.ScaleType onErrorScaleType) {
        return new DisplayOptions(loadingResId, failResId, displayWidth, onBusyScaleType, onErrorScaleType);
    }
}
