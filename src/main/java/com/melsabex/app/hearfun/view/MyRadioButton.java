/*
 * A RadioButton subclass with no added behaviour; both constructors just pass through to the
 * platform ones.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
