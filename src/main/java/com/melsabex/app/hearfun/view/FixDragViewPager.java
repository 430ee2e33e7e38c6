/*
 * On each ACTION_DOWN, checks the touch point against the on-screen bounds of the registered
 * header views. If the touch lands inside a shown header, the pager refuses to intercept for the
 * rest of that gesture, and the drag stays with the views under the finger. Otherwise ViewPager's
 * normal intercept logic runs.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that does not start a drag from inside one of its header views (views that swipe
 * sideways themselves, such as a slideshow in one of its pages).
 */
public class FixDragViewPager extends ViewPager {

    /**
     * Views to exclude, in order. A view already present is not added twice, and the index is
     * clamped to the list's bounds, so -1 adds at the front and a large value adds at the end.
     */
    private final List<View> headers = new ArrayList<View>();
    private final Rect rect = new Rect();
    /**
     * Reused buffer for getLocationOnScreen, so each touch needs no new allocation.
     */
    private final int[] location = new int[2];
    /**
     * Set once per gesture at ACTION_DOWN and kept for all later events of that gesture.
     */
    private boolean downInHeader;

    public FixDragViewPager(Context context) {
        super(context);
    }

    public FixDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeader(int index, View header) {
        if (!headers.contains(header)) {
            headers.add(Math.max(0, Math.min(index, headers.size())), header);
        }
    }

    private boolean inHeader(MotionEvent ev) {
        for (View header : headers) {
            // Headers that are not currently shown are skipped.
            if (header.isShown()) {
                // Screen coordinates are compared with the raw event coordinates, so a header
                // nested anywhere inside a page is checked the same way.
                header.getLocationOnScreen(location);
                rect.set(location[0], location[1], location[0] + header.getWidth(),
                        location[1] + header.getHeight());
                if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downInHeader = inHeader(ev);
        }
        if (downInHeader) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
