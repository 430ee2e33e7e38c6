/*
 * Shows a list or array of ready-made views as ViewPager pages, preferring the array when it is
 * set. Each page view is also its own key.
 */
package com.melsabex.app.hearfun.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> viewList;
	private View[] viewArray;
	
	/**
	 * Uses the older View-container overloads, so the container is cast to ViewPager before the
	 * view is removed.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public int getCount() {
		if (viewArray != null) {
			return viewArray.length;
		}else if (viewList != null) {
			return viewList.size();
		}
		return 0;
	}
	
	/**
	 * With POSITION_UNCHANGED, notifyDataSetChanged keeps the existing pages where they are
	 * instead of rebuilding them.
	 */
	@Override
	public int getItemPosition(Object object) {
		//返回值为该view对应的新位置,目前仅返回 -1,
		return POSITION_UNCHANGED;
	}

	/**
	 * Reads the array first, then the list, as getCount does, so the count and the items come from
	 * the same source.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		if (viewArray != null) {
			view = viewArray[position];
		}else if (viewList != null) {
			view = viewList.get(position);
		}
		((ViewPager)container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
