package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.melsabex.app.hearfun.util.AppLog;
import com.mfday.but.persist.hearfun.R;

/**
 * Desc  : 支持滑动删除的SlideView
 */
public class SlideView extends RelativeLayout {

	public interface OnSlideListener {
		void onSlideStateChanged(View view, int slideState);
	}

	private int downX = 0;
	private int downY = 0;
	private int layoutId;
	/**
	 * 0 means closed and 2 means open with the delete area shown. Only these two values are set.
	 */
	private int slideState;
	/**
	 * Resting content offset: 0 when closed, -deleteWidth when open. Drags are measured from it.
	 */
	private int scrollOffset;
	private int deleteWidth;
	private Context context;
	private int widthSpec, heightSpec;
	private OnSlideListener slideListener;
	private boolean swiping = false;
	private SlideDeleteHolderView deleteHolder;
	private LinearLayout contentLayout;

	public SlideView(Context context) {
		super(context);
		this.slideState = 0;
		this.layoutId = R.layout.slide_view_delete_view_layout;
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.slideState = 0;
		this.layoutId = R.layout.slide_view_delete_view_layout;
		initView();
	}

	private int clamp(int min, int max, int v) {
		if (v > max)
			return max;
		if (v < min)
			return min;
		return v;
	}

	private void initView() {
		this.context = getContext();
		View.inflate(context, layoutId, this);
		this.deleteHolder = findViewById(R.id.delete_holder);
		this.deleteHolder.setTouchEnable(false);

		LayoutParams params = (LayoutParams) this.deleteHolder.getLayoutParams();
		// Width from the inflated layout. It must be a fixed positive pixel size, since it bounds
		// the drag and is used as a divisor.
		this.deleteWidth = params.width;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.deleteHolder.setLayoutParams(params);
		ViewHelper.setAlpha(deleteHolder, 0);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.contentLayout = new LinearLayout(this.getContext());
		this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(this.contentLayout, params);
	}

	private void slideTo(int x) {
		// 3 ms per pixel still to travel. Example: deleteWidth 200, released at -180 and opening
		// to -200, gives 20 px and 60 ms.
		int offset = Math.abs(Math.abs(x) - Math.abs(scrollOffset));
		long duration = offset * 3;

		// The target is chosen by slideState, not x, so callers set slideState before calling.
		if (2 == slideState) {
			ViewPropertyAnimator.animate(contentLayout).alpha(0.2f).translationX((float) x).setDuration(duration);
			ViewPropertyAnimator.animate(deleteHolder).alpha(1f).setDuration(duration);
			this.scrollOffset = -deleteWidth;
		} else if (0 == slideState) {
			ViewPropertyAnimator.animate(contentLayout).alpha(1f).translationX(0f).setDuration(duration);
			ViewPropertyAnimator.animate(deleteHolder).alpha(0f).setDuration(duration);
			this.scrollOffset = 0;
		}
	}

	private void fixDeleteHeight() {
		LayoutParams params = (LayoutParams) this.deleteHolder.getLayoutParams();
		// -1 is MATCH_PARENT. The delete holder takes the row's measured height, then the row is
		// measured again with the specs saved in onMeasure.
		if (-1 == params.height) {
			params.height = this.getMeasuredHeight();
			this.measure(widthSpec, heightSpec);
		}
	}

	/**
	 * 关闭滑动删除按钮
	 * 
	 * @param animate 是否使用动画效果
	 */
	public void closeSlide(boolean animate) {
		if (this.slideState == 2) {
			this.slideState = 0;
			if (animate) {
				slideTo(0);
			} else {
				ViewHelper.setAlpha(contentLayout, 1f);
				ViewHelper.setTranslationX(contentLayout, 0f);
				ViewHelper.setAlpha(deleteHolder, 0f);
				this.scrollOffset = 0;
			}

			this.deleteHolder.setTouchEnable(this.slideState == 2);
		}
	}

	/**
	 * 触摸控制
	 * 
	 * @return 是否处于横向滑动中
	 */
	public boolean handleTouch(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		int absX = this.getScrollX();
		AppLog.verbose("SlideView--->x=" + x + "  y=" + y);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.downX = x;
			this.downY = y;
			// A down on an already open row counts as swiping at once, so the list cancels its own
			// handling of the gesture.
			this.swiping = (this.slideState == 2);
			if (this.slideListener != null) {
				this.slideListener.onSlideStateChanged(this, this.slideState);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int deltaX = x - downX;
			int deltaY = y - downY;

			// A move counts as horizontal only when |dx| is at least twice |dy| and more than 2
			// px. Otherwise it is left to the list.
			if ((Math.abs(deltaX) < Math.abs(deltaY * 2)) || (Math.abs(deltaX) <= 2)) {
				break;
			}
			this.swiping = true;
			AppLog.debug(">>deltaX=" + deltaX + " scrollX=" + absX);

			int scrollX = deltaX + this.scrollOffset;
			scrollX = this.clamp(-this.deleteWidth, 0, scrollX);
			// The value falls from 1 toward a floor of 0.2 as the drag nears deleteWidth. Example:
			// -100 of 200 gives 0.5 here and 0.5 for the delete holder.
			ViewHelper.setAlpha(contentLayout, Math.max(0.2f, Math.min(1f, 1f - (float) Math.abs(scrollX) / deleteWidth)));
			ViewHelper.setTranslationX(contentLayout, scrollX);
			ViewHelper.setAlpha(deleteHolder, Math.max(0, Math.min(1f, (float) Math.abs(scrollX) / deleteWidth)));
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// CANCEL settles the same way as UP, so an interrupted gesture still ends open or
			// closed. A move never taken as a slide leaves the row where it rests.
			int offsetX = (this.swiping ? x - downX : 0) + this.scrollOffset;
			this.scrollOffset = this.clamp(-deleteWidth, 0, offsetX);

			// Opens only past 75% of deleteWidth. Example: 200 px needs a drag of more than 150
			// px.
			if ((float) ((Math.abs(this.scrollOffset) - deleteWidth * 0.75f)) > 0) {
				this.slideState = 2;
			} else {
				this.slideState = 0;
			}

			this.slideTo((this.slideState == 0) ? 0 : -deleteWidth);
			if (this.slideListener != null) {
				this.slideListener.onSlideStateChanged(this, this.slideState);
			}
			break;
		}
		}

		// The delete holder takes touches only while open.
		this.deleteHolder.setTouchEnable(this.slideState == 2);
		return this.swiping;
	}

	public View getDelView() {
		return deleteHolder;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fixDeleteHeight();
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.widthSpec = widthMeasureSpec;
		this.heightSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContentView(View v) {
		// a row inflated without a parent brings no layout params: it takes the whole width
		this.contentLayout.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.slideListener = listener;
	}
}
