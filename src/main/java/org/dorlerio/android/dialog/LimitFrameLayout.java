/*
 * Caps a FrameLayout's measured height at a pixel dimension or a fraction of the screen height,
 * taken from XML attributes. The cap is computed once in the constructor; onMeasure clamps the
 * incoming height spec to it before normal FrameLayout measuring. With no attributes the cap stays
 * 0 and measuring is unchanged.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class LimitFrameLayout extends FrameLayout {

	/**
	 * Both at 0 means no cap; the one-argument constructor reads no attributes, so it stays
	 * uncapped.
	 */
	private float maxHeightRatio = 0;
	private int maxHeightPx = 0;
	
	public LimitFrameLayout(Context context) {
		super(context);
		this.updateMaxHeight();
	}

	public LimitFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
		this.updateMaxHeight();
	}

    private int getScreenHeight(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
    
    private void updateMaxHeight(){
    	// A pixel dimension wins and is bounded by the screen height; otherwise the ratio applies,
    	// so 0.5 on a 1920 px screen gives 960.
    	this.maxHeightPx = maxHeightPx > 0 ? Math.min(maxHeightPx, getScreenHeight(this.getContext())) : (int)(maxHeightRatio * getScreenHeight(this.getContext()));
    }
    
	public LimitFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
		this.updateMaxHeight();
	}

	private void initAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitFrameLayout);
		int count = a.getIndexCount();
		for(int i=0; i<count; i++){
			int attr = a.getIndex(i);
			if (attr == R.styleable.LimitFrameLayout_lf_maxHeightRatio) {
                maxHeightRatio = a.getFloat(attr, 0);
            } else if (attr == R.styleable.LimitFrameLayout_lf_maxHeightDimen) {
                maxHeightPx = a.getDimensionPixelSize(attr, 0);
            }
		}
		a.recycle();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeightPx > 0) {
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

			// An exact size above the cap is shrunk but stays EXACTLY.
			if (heightMode == View.MeasureSpec.EXACTLY && heightSize > maxHeightPx) {
				heightSize = maxHeightPx;
			}

			// A scrolling parent measures with UNSPECIFIED, whose size is only a hint: the cap
			// becomes an AT_MOST bound.
			if (heightMode == View.MeasureSpec.UNSPECIFIED) {
				heightSize = maxHeightPx;
				heightMode = View.MeasureSpec.AT_MOST;
			}

			// Also covers the UNSPECIFIED case converted above, whose size already equals the cap.
			if (heightMode == View.MeasureSpec.AT_MOST) {
				if (heightSize > maxHeightPx)
					heightSize = maxHeightPx;
			}

			// EXACTLY and AT_MOST keep their mode with the clamped size.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize,
					heightMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);// 重新设置高度后重新测量
	}

}
