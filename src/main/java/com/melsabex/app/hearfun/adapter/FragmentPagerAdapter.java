/*
 * Shows a fixed set of fragments as ViewPager pages by placing each fragment's root view in the
 * pager container directly. instantiateItem adds a fragment to the FragmentManager once, then
 * attaches its view. destroyItem only detaches that view, so the fragments stay added.
 * setCurrentFragment records the visible page and forwards pause and resume calls. Pages come from
 * fragmentArray when it is set, otherwise from fragmentList.
 */
package com.melsabex.app.hearfun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.fragment.common.BaseFragment;

import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter {

	private FragmentManager fragmentManager;
	private List<BaseFragment> fragmentList;
	private BaseFragment[] fragmentArray;
	private int currentPosition;
	
	public FragmentPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragmentList) {
		this.fragmentManager = fragmentManager;
		this.fragmentList = fragmentList;
	}
	
	/**
	 * Negative positions are clamped to 0, so -1 yields page 0. Positions past the end yield null,
	 * and the array is checked before the list.
	 */
	private Fragment getFragment(int position) {
		position = Math.max(0, position);
		if (fragmentArray != null && position < fragmentArray.length) {
			return fragmentArray[position];
		}
		if (fragmentList != null && position < fragmentList.size()) {
			return fragmentList.get(position);
		}
		return null;
	}
	
	/**
	 * Pauses the page stored in currentPosition (0 at first), then resumes the new page only if it
	 * is already added. A fragment that is not yet added gets its lifecycle once instantiateItem
	 * adds it.
	 */
	public void setCurrentFragment(int position){
		Fragment fragment = getFragment(currentPosition);
		fragment.onPause();
		fragment = getFragment(position);
		if (fragment.isAdded()) {
			fragment.onResume();
		}
		currentPosition = position;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed, and the fragment stays added, so instantiateItem can later
		// re-attach the same view without a new transaction.
		container.removeView(getFragment(position).getView());
	}

	@Override
	public int getCount() {
		if (fragmentArray != null) {
			return fragmentArray.length;
		}else if (fragmentList != null) {
			return fragmentList.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getFragment(position);
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(fragment, fragment.getClass().getSimpleName());
			transaction.commitAllowingStateLoss();
			// Runs the add at once, so the fragment's view has been created before getView() is
			// read below. The add has no container ID, so the manager places the view nowhere, and
			// the adapter attaches it itself.
			fragmentManager.executePendingTransactions();
		}
		// A view that still has a parent is not added again, because addView rejects a child that
		// already has a parent.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}
	
}
