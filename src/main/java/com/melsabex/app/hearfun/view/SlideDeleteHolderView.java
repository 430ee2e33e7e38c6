/*
 * A text view styled as a white-on-red action area, with default text when none is given. Its
 * touch handling can be switched off, and while it is off every touch event is refused.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The red "delete" area behind a swiped row; it takes touches only while touch is enabled.
 */
public class SlideDeleteHolderView extends TextView {

    private boolean touchEnable = true;

    public SlideDeleteHolderView(Context context) {
        this(context, null);
    }

    public SlideDeleteHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFE53935);
        // Text given through XML attributes is kept; only an empty text gets the default.
        if (getText().length() == 0) {
            setText("删除");
        }
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled, super is never called, so neither click listeners nor the pressed state
        // see the event, and returning false lets the event go to views behind it.
        return touchEnable && super.dispatchTouchEvent(event);
    }
}
