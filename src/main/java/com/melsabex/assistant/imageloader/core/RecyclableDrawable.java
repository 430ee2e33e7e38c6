package com.melsabex.assistant.imageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that owns its bitmap and recycles it once no view shows it any more.
 */
public class RecyclableDrawable extends BitmapDrawable {

    private int displayCount;
    private boolean displayedOnce;

    public RecyclableDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setDisplayed(boolean displayed) {
        if (displayed) {
            displayCount++;
            displayedOnce = true;
        } else {
            displayCount--;
        }
        Bitmap bitmap = getBitmap();
        if (displayCount <= 0 && displayedOnce && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
