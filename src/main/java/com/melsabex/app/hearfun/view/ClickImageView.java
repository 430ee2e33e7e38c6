/*
 * Makes an image view clickable in both constructors and halves its opacity for as long as it is
 * pressed.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that dims while pressed.
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context) {
        super(context);
        setClickable(true);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Any alpha set elsewhere is overwritten each time the pressed state changes.
        setAlpha(pressed ? 0.5f : 1f);
    }
}
