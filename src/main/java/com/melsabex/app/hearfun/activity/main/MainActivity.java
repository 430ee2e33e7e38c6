/*
 * Home screen showing three fragments in a pager, linked both ways with a tab indicator. Fragments
 * load their data lazily: the first when the screen is created, each other one when its page is
 * selected. Every task answer is passed to all fragments. An intent flagged to open the playing
 * book, at creation or on a later launch, opens that book's chapter list.
 */
package com.melsabex.app.hearfun.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.activity.more.SettingActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.fragment.main.BookCityFragment;
import com.melsabex.app.hearfun.fragment.main.MyFragment;
import com.melsabex.app.hearfun.fragment.main.RankFragment;
import com.melsabex.app.hearfun.manager.UpdateDialogHelper;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.FixDragViewPager;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: tabs book city, rank and my page, with search and settings in the title bar.
 */
public class MainActivity extends MyBaseActivity implements TextIndicator.OnTabSelectListener {

    private FixDragViewPager viewPager;
    private TextIndicator indicator;
    /**
     * The order matches the tab titles: index 0, 1 and 2 are both pager positions and indicator
     * indexes.
     */
    private List<BaseFragment> fragments;

    public static void start(boolean animate) {
        ActivityStack.getInstance().launch(MainActivity.class, animate);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        viewPager = findView(viewPager, R.id.main_vp);
        indicator = findView(indicator, R.id.main_ti);
        findViewById(R.id.main_search_tv).setOnClickListener(this);
        findViewById(R.id.main_setting_tv).setOnClickListener(this);

        fragments = new ArrayList<BaseFragment>();
        fragments.add(BookCityFragment.newInstance(null));
        fragments.add(RankFragment.newInstance(null));
        fragments.add(MyFragment.newInstance(null));
        // An offscreen limit equal to the page count keeps every fragment's view alive, so
        // switching tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator's slide bar along with the drag. Position 1 at offset 0.5
                // with a 200px bar gives scrollSlideBar(1, 100).
                indicator.scrollSlideBar(position, (int) (positionOffset * indicator.getSlideBarWidth()));
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setFocusedIndex(position);
                // lazyLoad runs on every selection, including repeats, so each fragment has to
                // handle being asked more than once.
                fragments.get(position).lazyLoad();
            }
        });
        indicator.setSlideBarPadding(0);
        indicator.setTitles(new String[]{"书城", "排行", "我的"}, 0);
        indicator.setObserver(this);
        // The pager shows page 0 without calling onPageSelected, so the first lazy load is started
        // here.
        fragments.get(0).lazyLoad();
        // An update that the online configuration gave before this screen existed is offered now.
        UpdateDialogHelper.getInstance().checkUpdate(false);

        // Handles a launch that came from the notification.
        openPlayingBook(getIntent());
    }

    /**
     * Keeps drags on the header views (the slideshow) inside those views.
     */
    public FixDragViewPager getHeaderContainer() {
        return viewPager;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent);
        openPlayingBook(intent);
    }

    /**
     * The notification's intent names the playing book: its chapter list opens at that chapter.
     */
    private void openPlayingBook(Intent intent) {
        // The what extra defaults to -1 when absent. It is removed once handled, even when the url
        // is empty, so handling the same intent object again does nothing.
        if (intent != null && AppConstants.IntentExtras.whatOpenPlayingBook
                == intent.getIntExtra(AppConstants.IntentExtras.whatKey, -1)) {
            String url = intent.getStringExtra(AppConstants.IntentExtras.data1Key);
            if (!StringUtils.isEmpty(url)) {
                // The first argument is 1 here even when no chapter index came (-1);
                // NotificationReceiver passes 0 in that case.
                BookDetailActivity.start(1, intent.getIntExtra(AppConstants.IntentExtras.dataKey, -1),
                        url, intent.getStringExtra(AppConstants.IntentExtras.data2Key));
            }
            intent.removeExtra(AppConstants.IntentExtras.whatKey);
        }
    }

    @Override
    public void onTabChanged(int focusIndex, int fromIndex) {
        // Tapping the current tab does nothing. Other tabs move the pager, whose onPageSelected
        // then updates the indicator and loads the fragment.
        if (focusIndex != fromIndex) {
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onTaskResult(Task task) {
        // A version update parsed from the online configuration comes back as state 1.
        if (AppConstants.TaskGroups.TaskNames.updateUmengDynamicParams.equals(task.getTaskName())
                && task.getState() == 1) {
            UpdateDialogHelper.getInstance().checkUpdate(false);
        }
        // fragments is null until initViews runs. Each fragment receives every answer, whatever
        // its name.
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                fragment.onTaskResult(task);
            }
        }
        super.onTaskResult(task);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.main_search_tv == id) {
            BookSearchActivity.openSearch(false);
        } else if (R.id.main_setting_tv == id) {
            SettingActivity.start(false);
        }
    }
}
