/*
 * Draws itself entirely in onDraw from fields that each setter changes before invalidating. In
 * text status only showText is drawn, centred. Otherwise it draws a grey full ring, then a blue
 * arc from twelve o'clock covering progress/max of the circle, then statusText at three-quarter
 * size in the middle. Stroke width and text size are in dp, scaled by the display density in the
 * constructor.
 */
package com.melsabex.view.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise with the progress (with an optional small label inside), or, in text
 * status, a plain text.
 */
public class RoundProgressBar extends View {

    /**
     * onDraw treats any status other than STATUS_TEXT as progress status.
     */
    public static int STATUS_PROGRESS = 0;
    public static int STATUS_TEXT = 1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int status = STATUS_PROGRESS;
    private String showText;
    private String statusText;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, so the sweep in onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped against the max in force at call time, so setMax must come first.
        // For example, with max 100, a progress of 150 is stored as 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public void setShowText(String text) {
        this.showText = text;
        invalidate();
    }

    public void setStatusText(String text) {
        this.statusText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (status == STATUS_TEXT) {
            if (showText != null) {
                textPaint.setColor(0xFF1E88E5);
                // The baseline is shifted by half of ascent plus descent, which puts the vertical
                // middle of the text on cy.
                canvas.drawText(showText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
            return;
        }
        float stroke = ringPaint.getStrokeWidth();
        // The ring is inset by a full stroke width, so the half of the stroke that lies outside
        // the path stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(0xFF1E88E5);
        // An angle of -90 starts the arc at twelve o'clock. For example, progress 25 of 100 sweeps
        // 90 degrees, a quarter of the ring clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
        if (statusText != null) {
            textPaint.setColor(Color.DKGRAY);
            float size = textPaint.getTextSize();
            // textPaint is shared with the text status, so its size is shrunk for the label and
            // restored right after.
            textPaint.setTextSize(size * 0.75f);
            canvas.drawText(statusText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setTextSize(size);
        }
    }
}
