/*
 * A TextView that only passes the context and layout attributes on to TextView, adding nothing.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The controller's info line.
 */
public class OutlineTextView extends TextView {
    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
