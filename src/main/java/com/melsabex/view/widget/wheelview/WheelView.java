/*
 * Draws a vertical wheel of adapter texts around a middle band and turns it by touch. Its position
 * is currentItem plus a pixel offset, and scrollBy moves whole item heights from the offset into
 * currentItem. A finger drag feeds scrollBy directly. On release, the tracked speed starts a
 * Scroller fling, and computeScroll passes the fling's per-frame deltas to scrollBy until it ends.
 * Then settle drops the leftover offset so the current item rests in the band, and onDraw paints
 * rows around currentItem shifted by the offset.
 */
package com.melsabex.view.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.melsabex.view.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * A vertical wheel of texts: dragging or flinging turns it, and it rests with one item in the
 * middle band, the current item.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    /**
     * Pixel shift of the drawn rows from their resting place, positive meaning down; scrollBy
     * keeps it within half an item height of zero wherever it can still step to another item.
     */
    private float offset;
    /**
     * Y of the previous touch event, so each move scrolls only by the difference.
     */
    private float lastY;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    /**
     * Non-null only from the first touch event until up or cancel; computeScroll reads null as
     * "not being dragged".
     */
    private VelocityTracker velocityTracker;
    /**
     * Scroller positions are absolute from 0, but scrollBy needs deltas, so the last one is kept
     * here and reset to 0 before each fling.
     */
    private int lastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Rows are 40 dp tall, e.g. 80 px at density 2.
        itemHeight = (int) (40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(17 * density);
        linePaint.setColor(0xFF1E88E5);
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
    }

    public void setVisibleItems(int count) {
        // At least one row stays visible, and requestLayout re-measures the height for the new
        // count.
        this.visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Re-clamps the kept index to the new adapter, e.g. 7 with 5 items becomes 4, or 2 when
        // cyclic.
        setCurrentItem(currentItem);
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            // Wraps negatives too: -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4.
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + itemHeight * 4, widthMeasureSpec);
        // Wants room for visibleItems rows plus padding; resolveSize lets the parent's spec cap or
        // override it.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Moves the wheel by dy pixels; each full item height passed changes the current item.
     */
    private void scrollBy(float dy) {
        int count = count();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Passing half a row downward steps to the previous item and pulls the offset back one
        // row, e.g. with 80 px rows an offset of 50 becomes -30. Without cyclic this stops at item
        // 0.
        while (offset >= itemHeight / 2f && (cyclic || currentItem > 0)) {
            offset -= itemHeight;
            currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
        }
        while (offset <= -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
            offset += itemHeight;
            currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
        }
        // At the ends of a non-cyclic list the offset cannot fold into another item, so overscroll
        // is capped at half a row.
        if (!cyclic) {
            if (currentItem == 0 && offset > 0) {
                offset = Math.min(offset, itemHeight / 2f);
            }
            if (currentItem == count - 1 && offset < 0) {
                offset = Math.max(offset, -itemHeight / 2f);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling so the finger takes over from where the wheel
                // is.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps scrolling parents from stealing the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                // Speed is in px per second; the fling starts at 0 and is bounded to one full turn
                // of items each way.
                scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * count(), itemHeight * count());
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                // Once the fling stops, the partial offset is dropped, snapping the current item
                // into the band.
                settle();
            } else {
                invalidate();
            }
        } else if (offset != 0 && velocityTracker == null) {
            settle();
        }
    }

    private void settle() {
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (count == 0) {
            return;
        }
        // One extra row on each side, so rows shifted partly into view are drawn; 5 visible gives
        // rows -3 to 3.
        int half = visibleItems / 2 + 1;
        // Ascent is negative and descent positive, so their mean is the baseline's distance from
        // the text's centre; subtracting it centres each text on its row.
        float textOffset = (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // Only the row in the band is black.
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y - textOffset, textPaint);
        }
    }
}
