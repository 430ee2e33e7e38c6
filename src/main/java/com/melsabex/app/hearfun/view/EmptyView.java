/*
 * Provides a hidden, centred grey text view that an AbsListView shows in its place while its
 * adapter has no rows. attachTo inserts the view into the list's parent right after the list and
 * gives it a copy of the list's layout params, so it takes the list's place.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The text a list shows in its place while it has no rows.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Starts gone; the list's empty-view handling shows and hides it as the adapter changes.
        setVisibility(GONE);
    }

    /**
     * Places this view beside the list, with the list's layout, and makes it the list's empty
     * view.
     */
    public void attachTo(AbsListView list) {
        ViewParent parent = list.getParent();
        // The view is inserted only once, and only into a ViewGroup parent; a second call just
        // registers it with the list again.
        if (getParent() == null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.addView(this, group.indexOfChild(list) + 1, copyParams(list.getLayoutParams()));
        }
        list.setEmptyView(this);
    }

    /**
     * Makes a fresh params object of the parent's layout type, so the list and this view never
     * share one instance. For the three handled types, margins and weight or rules carry over.
     * With no params at all, the view fills its parent.
     */
    private static ViewGroup.LayoutParams copyParams(ViewGroup.LayoutParams params) {
        if (params instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
        } else if (params instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
        } else if (params != null) {
            return new ViewGroup.LayoutParams(params);
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the fixed placeholder text; visibility is still left to the list.
     */
    public void showEmpty() {
        setText("暂无内容");
    }
}
