/*
 * Draws count dots of a fixed, density-scaled size in a centred row, with the focused dot white
 * and the others grey. setDot changes the number of dots and asks for a new measure and draw.
 * setFocusedIndex only redraws, because the size stays the same.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the focused one is filled white, the others grey.
 */
public class DotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius is 3 dp and gap is 8 dp, both converted to pixels.
     */
    private final float radius;
    private final float gap;
    private int count;
    private int focusedIndex;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setDot(int count) {
        this.count = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setFocusedIndex(int index) {
        // The index is not range-checked, so an index outside 0 to count-1 leaves every dot grey.
        this.focusedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: five dots of radius 6 with gaps of 16 need 5*12 + 4*16 = 124 px,
        // plus padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        // The height leaves one gap above and one below the dots.
        int height = (int) (2 * radius + 2 * gap) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * 2 * radius + Math.max(0, count - 1) * gap;
        // Centre of the first dot, with the row centred in the actual width; padding is not
        // applied when drawing.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == focusedIndex ? Color.WHITE : 0xFF9E9E9E);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
