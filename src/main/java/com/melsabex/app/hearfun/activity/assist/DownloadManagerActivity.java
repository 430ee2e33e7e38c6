/*
 * Hosts two download lists, in-progress first and finished second, as pages of a swipeable pager
 * under a title bar, with a text tab indicator above them and a banner area loaded last. initViews
 * finds the views and reads the tab titles, and only then builds the pages. Tab taps move the
 * pager, and pager scrolls and selections move the indicator's slide bar and focus. A page is
 * asked to lazyLoad when it is selected, and the first page once at setup. Task results reaching
 * the activity go to every page before the base class handles them.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.fragment.download.DownloadedFragment;
import com.melsabex.app.hearfun.fragment.download.DownloadingFragment;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends CommonTitleActivity implements
        TextIndicator.OnTabSelectListener {
    private ViewPager viewPager;
    private TextIndicator indicator;
    private List<BaseFragment> fragments;
    private String[] titles = null;
    private ViewGroup bannerContainer;
    private TabPageChangeListener pageListener;

    public static void launch(boolean animate) {
        ActivityStack.getInstance().launch(DownloadManagerActivity.class, animate);
    }

    /**
     * Page order fixes the index mapping: position 0 is the downloading list and 1 the downloaded
     * list, and the indicator titles and the focus index 0 follow the same positions. lazyLoad is
     * called here for position 0, where the pager starts, and onPageSelected loads pages that are
     * selected later.
     */
    private void initPages() {
        fragments = new ArrayList<>();
        fragments.add(DownloadingFragment.newInstance());
        fragments.add(DownloadedFragment.newInstance());

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(getPageListener());
        indicator.setSlideBarPadding(0);
        indicator.setTitles(titles, 0);
        indicator.setObserver(this);
        fragments.get(0).lazyLoad();
    }

    /**
     * Creates the listener once and reuses it.
     */
    private TabPageChangeListener getPageListener() {
        if (pageListener == null) {
            pageListener = new TabPageChangeListener();
        }
        return pageListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager_layout;
    }

    /**
     * Moves the pager only when a different tab is tapped, and onPageSelected then updates the
     * indicator focus and loads that page.
     */
    @Override
    public void onTabChanged(int focusIndex, int fromIndex) {
        if (focusIndex != fromIndex) {
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must be read before initPages(), which hands the titles to the indicator.
        setTitleText("下载管理");
        setLeftButton(R.drawable.back_btn_bg, 0);
        viewPager = findView(viewPager, R.id.download_manager_vp);
        indicator = findView(indicator, R.id.download_manager_ti);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        titles = getResources().getStringArray(R.array.download_manager_viewpager_title);

        // Views have to be found first, since initPages() uses the pager and the indicator.
        initPages();
        loadBanner(bannerContainer);
    }

    @Override
    public void onTaskResult(Task task) {
        // fragments stays null until initViews has run initPages, so results that arrive earlier
        // reach only the base class.
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                fragment.onTaskResult(task);
            }
        }

        super.onTaskResult(task);
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Turns the fractional swipe into pixels of slide bar travel, for example an offset of
            // 0.5 with a 200-pixel bar moves the bar 100 pixels past the tab at position.
            int indicatorScrollPos = (int) (positionOffset * indicator.getSlideBarWidth());
            indicator.scrollSlideBar(position, indicatorScrollPos);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.setFocusedIndex(position);
            fragments.get(position).lazyLoad();
        }
    }
}
