/*
 * An ImageView that tells RecyclableDrawable instances whether they are on screen. Each
 * setImageDrawable call marks the incoming drawable as displayed and the outgoing one as not
 * displayed, including every layer of a LayerDrawable. Detaching from the window clears the image,
 * so the last drawable shown is also marked as not displayed.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.ixrotor.util.log.LogUtil;

public class RecycledImageView extends ImageView {

    private boolean recycled;

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Marks the drawable, or every layer of a layer drawable, as shown or no longer shown.
    private static void setDrawableRecycled(Drawable drawable, boolean recycled) {
        // Other drawable types and null match neither check and are left alone; nested
        // LayerDrawables are reached through the recursion.
        if (drawable instanceof RecyclableDrawable) {
            ((RecyclableDrawable) drawable).setDisplayed(recycled);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int numberOfLayers = layerDrawable.getNumberOfLayers();
            for (int index = 0; index < numberOfLayers; index++) {
                setDrawableRecycled(layerDrawable.getDrawable(index), recycled);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        recycled = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycled = true;
        // Clearing the image goes through the override below, which marks the drawable that was
        // showing as no longer displayed.
        setImageDrawable(null);
        LogUtil.debug("ImageLoader_disco", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // This is read before super replaces it, because afterwards getDrawable would return the
        // new drawable.
        Drawable currentDrawable = getDrawable();
        super.setImageDrawable(drawable);
        setDrawableRecycled(drawable, true);
        setDrawableRecycled(currentDrawable, false);
    }
}
