/*
 * Records where each gesture starts and whether it starts on the out-move view, a direct child of
 * this list. If it does, the list declines to intercept once the finger moves sideways past the
 * touch slop and further across than up or down, so that view keeps the gesture. All other cases
 * use ListView's normal interception.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list that leaves horizontal drags starting on its out-move view (a slideshow row) to that
 * view.
 */
public class MyListView extends ListView {

    private View outMoveView;
    private final Rect rect = new Rect();
    private final int touchSlop;
    private float downX, downY;
    private boolean downInOutMoveView;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOutMoveView(View view) {
        this.outMoveView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The view counts only while it is a visible direct child of this list, because
                // getHitRect gives its bounds in this list's coordinates.
                downInOutMoveView = outMoveView != null && outMoveView.getParent() == this
                        && outMoveView.getVisibility() == VISIBLE
                        && hitOutMoveView((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (downInOutMoveView) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Example with a slop of 16: moving 30 px across and 10 px down leaves the
                    // gesture to the out-move view, while 10 across and 30 down does not.
                    if (dx > touchSlop && dx > dy) {
                        // Returning false skips ListView's own check for this event only; later
                        // move events are tested again.
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean hitOutMoveView(int x, int y) {
        outMoveView.getHitRect(rect);
        return rect.contains(x, y);
    }
}
