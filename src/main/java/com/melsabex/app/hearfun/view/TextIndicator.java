package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.android.util.ColorUtil;
import org.ixrotor.common.util.ScreenInfo;

/**
 * Desc  : 文字指示器
 */
public class TextIndicator extends LinearLayout implements View.OnClickListener {

	public interface OnTabSelectListener {
		void onTabChanged(int tabIndex, int lastIndex);
	}

	private int normalColor;
	private int selectedColor;
	private float normalTextSize;
	private float selectedTextSize;
	private int focusedIndex = 0;
	private FrameLayout slideBar;
	private String[] titles;
	private List<TextView> titleViews;
	private int lineHeight;
	private int indicatorHeight;
	private int slideBarHeight;
	private int slideBarPadding;
	private int slideBarWidth;
	private OnTabSelectListener observer;

	public TextIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextIndicator(Context context) {
		super(context);
		init();
	}

	private void init() {

		setBackgroundColor(Color.TRANSPARENT);
		float screenDensity = ScreenInfo.getInstance(MyApplication.getInstance()).density;
		// Pixel dimension divided by density, because setTextSize(float) reads the value as sp.
		// Example: 48 px at density 3 gives 16.
		this.selectedTextSize = getResources().getDimension(R.dimen.PageIndicatorTextSize) / screenDensity;
		this.normalTextSize = selectedTextSize;
		this.slideBarPadding = ScreenInfo.dip2px(MyApplication.getInstance(),5);
		this.slideBarHeight = ScreenInfo.dip2px(MyApplication.getInstance(),3);
		this.lineHeight = 1;
		this.selectedColor = getResources().getColor(R.color.main_color);
		this.normalColor = getResources().getColor(R.color.main_color);
		this.indicatorHeight = getResources().getDimensionPixelSize(R.dimen.PageIndicatorHeight);

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Moves the bar by scrolling its frame to the negative total. Example: bar width 360, index 1,
	 * dx 40 gives scrollTo(-400, 0), which shifts the bar 400 px right.
	 */
	public void scrollSlideBar(int index, int dx) {
		int originalScrollX = this.slideBarWidth * index;
		int totalScrollX = originalScrollX + dx;

		this.slideBar.scrollTo(-totalScrollX, 0);
	}

	/**
	 * Null or empty titles change nothing. Each call adds new rows, so a second call stacks
	 * another set of tabs. defIndex must lie within titles.
	 */
	public void setTitles(String[] titles, int defIndex) {
		if (titles == null)
			return;
		if (titles.length == 0)
			return;

		this.focusedIndex = defIndex;
		this.titles = titles;

		LayoutParams params = null;
		int count = this.titles.length;
		this.titleViews = new ArrayList<TextView>(count);

		ColorStateList colorStateList = ColorUtil.createColorStateList(
				Color.BLACK, 0xffA06622);
		LinearLayout linLayout = new LinearLayout(getContext());
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		// Equal weights give every tab the same width.
		params.weight = 1f / count;

		// Assumes the view spans the screen width. Example: 1080 px, no padding and 3 titles give
		// 360.
		this.slideBarWidth = (int) ((ScreenInfo.getInstance(MyApplication.getInstance()).width - (getPaddingLeft() + getPaddingRight()))
				/ count);

		for (int i = 0; i < count; ++i) {
			TextView view = new TextView(getContext());
			view.setTextColor(colorStateList);
			view.setGravity(Gravity.CENTER);
			view.setTag(Integer.valueOf(i));

			if (this.focusedIndex == i) {
				view.setTextSize(this.selectedTextSize);
				view.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				view.setTextSize(this.normalTextSize);
				view.setTextColor(Color.BLACK);
			}

			view.setText(this.titles[i]);
			view.setOnClickListener(this);
			this.titleViews.add(view);
			linLayout.addView(view, params);
		}

		// Tab row height is what remains after the bar and the 1 px line. setHeight only matters
		// before this runs.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, this.indicatorHeight
				- (this.slideBarHeight + this.lineHeight));
		addView(linLayout, params);

		this.slideBar = new FrameLayout(getContext());
		// The bar is inset by slideBarPadding on both sides. Example: 360 - 2 * 15 = 330.
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(this.slideBarWidth - (this.slideBarPadding * 2), this.slideBarHeight);
		barParams.leftMargin = this.slideBarPadding;
		barParams.gravity = Gravity.LEFT;

		View slideBarIn = new View(getContext());
		slideBarIn.setBackgroundColor(this.selectedColor);
		this.slideBar.addView(slideBarIn, barParams);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(this.slideBar, params);

		View line = new View(getContext());
		line.setBackgroundColor(this.normalColor);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, this.lineHeight);
		addView(line, params);
	}

	public int getFocusedIndex() {
		return this.focusedIndex;
	}

	public int getSlideBarWidth() {
		return this.slideBarWidth;
	}

	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		// The observer is told before focus changes, so getFocusedIndex() still returns the old
		// tab inside the callback. Clicking the focused tab also notifies, with both indices
		// equal.
		if (index != focusedIndex) {
			if (this.observer != null) {
				this.observer.onTabChanged(index.intValue(), focusedIndex);
			}
			setFocusedIndex(index.intValue());
		} else {
			if (this.observer != null) {
				this.observer.onTabChanged(index.intValue(), focusedIndex);
			}
		}
	}

	/**
	 * Only recolours the two tabs. Text size and the bar position are unchanged. It requires
	 * setTitles to have run first.
	 */
	public void setFocusedIndex(int index) {
		if (index != this.focusedIndex) {
			TextView focusView = this.titleViews.get(this.focusedIndex);
			focusView.setTextColor(Color.BLACK);

			focusView = this.titleViews.get(index);
			focusView.setTextColor(getResources().getColor(R.color.main_color));
			this.focusedIndex = index;
		}
	}

	/**
	 * Takes effect only on a later setTitles.
	 */
	public void setHeight(int h) {
		this.indicatorHeight = h;
	}

	public void setObserver(OnTabSelectListener listener) {
		this.observer = listener;
	}

	public void setSlideBarPadding(int paddingPx) {
		this.slideBarPadding = paddingPx;
	}

	/**
	 * Unselected text is 4 sp smaller. Both sizes apply only to tabs built afterwards.
	 */
	public void setTextSize(int sp) {
		this.selectedTextSize = sp;
		this.normalTextSize = this.selectedTextSize - 4;
	}
}
