package com.melsabex.app.hearfun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.melsabex.app.hearfun.adapter.SlideListViewAdapter;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.viewitem.SlideViewItem;

/**
 * Desc  : 支持左滑显示删除按钮的ListView,仅支持SlideListViewAdapter的适配器
 */
public class SlideListView extends ListView {

	/**
	 * Set on each ACTION_DOWN from the row under the finger. It is null when the down lands
	 * outside every row. previousItem keeps the last touched row so its open slide can be closed
	 * when a different row is touched.
	 */
	private SlideViewItem touchedItem;
	private SlideViewItem previousItem;
	private int touchedPosition = -1;
	private boolean slideDelEnabled = true;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Collapses a row after its slide-out. When it ends, it either removes position from the
	 * adapter or only refreshes it. It then closes the slide and restores the row's saved height,
	 * because the list reuses row views and a reused row would otherwise keep the collapsed
	 * height.
	 */
	private void collapseItem(final SlideView view, final int position, final boolean notifyObserver) {
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		// Read before any update writes into params.height, so the end step can put the row back
		// to its full height.
		final int originalHeight = view.getHeight();

		ValueAnimator animator = ValueAnimator.ofInt(new int[] {view.getHeight(), 0}).setDuration(250);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ListAdapter adapter = getAdapter();
				if (adapter != null && adapter instanceof SlideListViewAdapter) {
					SlideListViewAdapter myAdapter = (SlideListViewAdapter) adapter;

					if (notifyObserver) {
						myAdapter.removeItem(position);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				}

				view.closeSlide(false);
				ViewHelper.setAlpha(view, 1f);
				ViewHelper.setTranslationX(view, 0);
				params.height = originalHeight;
				view.setLayoutParams(params);
			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each update writes the current value into the row's layout height, so the cast
				// requires an Integer value.
				params.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});
		animator.start();
	}

	public void closeSlide() {
		if (touchedItem != null && touchedItem.slideView != null) {
			touchedItem.slideView.closeSlide(true);
		}
	}

	/**
	 * 删除列表数据
	 * 
	 * @param slide 是否先播放左滑动画再收起该项
	 * @param notifyObserver true：从适配器移除该位置数据|false：仅刷新数据集
	 */
	public void animateSlideDelete(boolean slide, final boolean notifyObserver) {
		// Acts at once on touchedPosition from the latest ACTION_DOWN. That is -1
		// (INVALID_POSITION) if that down landed outside the rows.
		if (!slide) {
			ListAdapter adapter = getAdapter();
			if (adapter != null && adapter instanceof SlideListViewAdapter) {
				if (notifyObserver) {
					((SlideListViewAdapter) adapter).removeItem(touchedPosition);
				} else {
					((SlideListViewAdapter) adapter).notifyDataSetChanged();
				}
			}
		} else {
			if (touchedItem == null)
				return;
			final SlideView view = touchedItem.slideView;
			if (view == null)
				return;

			AnimatorSet animatorSet = new AnimatorSet();
			Animator slide2Left = ObjectAnimator.ofFloat(view, "translationX", new float[] {0, -view.getWidth()}).setDuration(250L);
			animatorSet.playTogether(new Animator[] {slide2Left});
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// touchedPosition is read when the slide ends, not when it starts. A new touch
					// during the 250 ms changes which position is collapsed.
					collapseItem(view, touchedPosition, notifyObserver);
				}

				@Override
				public void onAnimationStart(Animator animation) {

				}
			});
			animatorSet.start();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slideDelEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (touchedPosition != AdapterView.INVALID_POSITION) {
					// The cast needs every adapter item to be a SlideViewItem.
					touchedItem = (SlideViewItem) getItemAtPosition(touchedPosition);
					// Touching a different row closes the previously opened one with animation.
					if (previousItem != null && previousItem != touchedItem && previousItem.slideView != null) {
                        previousItem.slideView.closeSlide(true);
                    }
					previousItem = touchedItem;
				} else {
					touchedItem = null;
				}
			}

			if (touchedItem != null && touchedItem.slideView != null && touchedItem.canSlideDel) {
				if (touchedItem.slideView.handleTouch(ev)) {
					// While the row is swiping sideways, the list gets a copy of the event turned
					// into ACTION_CANCEL, keeping the pointer index. This stops its own scrolling
					// and click handling. The copy is recycled after use.
					MotionEvent cancelEvent = MotionEvent.obtain(ev);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL | ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					boolean ret = super.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
					return ret;
				} else {
					return super.onTouchEvent(ev);
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter is only logged and not set, so the previous adapter stays in place.
		if (adapter instanceof SlideListViewAdapter) {
			super.setAdapter(adapter);
		} else {
			AppLog.error("The SlideListView adapter must be instance of SlideListViewAdapter");
		}
	}

	/**
	 * 设置是否显示滑动删除按钮,默认显示
	 * 
	 * @param enable true：显示|false：不显示
	 */
	public void setSlideDelEnable(boolean enable) {
		this.slideDelEnabled = enable;
	}
}
