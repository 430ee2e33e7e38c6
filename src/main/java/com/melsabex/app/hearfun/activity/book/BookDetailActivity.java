/*
 * Shows one book's detail as two swipeable tabs, an overview fragment and a chapter-list fragment,
 * held in a ViewPager that stays in step with a TextIndicator. initViews reads the extras, builds
 * both fragments in setupPager, selects the starting tab and loads it; each other tab loads when
 * it is first selected. onTaskResult passes task results to one fragment or the other according to
 * task name and code. Back and the title's left button both go through exitToMain, and the right
 * "下载" button asks the chapter fragment to download everything.
 */
package com.melsabex.app.hearfun.activity.book;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.fragment.book.BookChapter;
import com.melsabex.app.hearfun.fragment.book.BookDetailFragment;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.common.util.NumberUtils;

/**
 * <p/>
 * 书籍详情视窗
 */
public class BookDetailActivity extends CommonTitleActivity implements TextIndicator.OnTabSelectListener {

    /**
     * tabIndex is stored under BY_URL_OR_ID and becomes the initial tab index. bookUrl is stored
     * under the URL key and bookName under NAME, and initViews reads them back the same way.
     */
    public static void start(int tabIndex, int chapterIndex, String bookUrl, String bookName, int... flags) {

        Bundle extras = new Bundle();
        extras.putInt(AppConstants.IntentKeys.BY_URL_OR_ID, tabIndex);
        extras.putInt(AppConstants.IntentKeys.CHAPTER_ID, chapterIndex);
        extras.putString(AppConstants.IntentKeys.URL, bookUrl);
        extras.putString(AppConstants.IntentKeys.NAME, bookName);
        ActivityStack.getInstance().launch(BookDetailActivity.class, false, extras, flags);
    }
    /**
     * Without BY_URL_OR_ID or CHAPTER_ID, initViews opens tab 0 and chapterIndex is -1.
     */
    public static void start(String bookUrl, String bookName, int... flags) {

        Bundle extras = new Bundle();
        extras.putString(AppConstants.IntentKeys.URL, bookUrl);
        extras.putString(AppConstants.IntentKeys.NAME, bookName);
        ActivityStack.getInstance().launch(BookDetailActivity.class, false, extras, flags);
    }

    private String bookUrl;
    private String bookName;
    private int chapterIndex;    //指定打开的章节

    private ViewPager pager;
    private TextIndicator indicator;
    private ViewGroup bannerContainer;

    private List<BaseFragment> fragments;

    private PageChangeListener pageChangeListener;
    private String[] tabTitles = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail_layout;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        int tabIndex=getIntent().getIntExtra(AppConstants.IntentKeys.BY_URL_OR_ID, 0);
        chapterIndex=getIntent().getIntExtra(AppConstants.IntentKeys.CHAPTER_ID, -1);
        bookUrl=getIntent().getStringExtra(AppConstants.IntentKeys.URL);
        bookName=getIntent().getStringExtra(AppConstants.IntentKeys.NAME);
        // A blank or missing book name falls back to the title "详情".
        setTitleText(StringUtils.isBlank(bookName) ? "详情" : bookName);
        setLeftButton(R.drawable.back_btn_bg, 0);
        setRightText("下载", 0);
        pager=findView(pager,R.id.book_detail_vp);
        indicator=findView(indicator,R.id.book_detail_ti);
        bannerContainer=findView(bannerContainer,R.id.bannerContainer);
        tabTitles = new String[]{"小说简介", "章节列表"};
        setupPager();
        // tabIndex must be 0 or 1, since there are only two fragments. Any other value throws in
        // fragments.get below.
        pager.setCurrentItem(tabIndex);
        // Tab 0 is already current, so selecting it fires no page-selected event; loading the tab
        // directly here makes sure the first tab gets its content.
        fragments.get(tabIndex).lazyLoad();
        // autoLoadBanner returns false, so the banner is loaded here into this layout's own
        // container.
        loadBanner(bannerContainer);
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())) {
            // Spider code 101 always goes to the chapter list, and code 102 goes there only when
            // the task state is 1. Code 102 also hides the loading view whatever the state.
            if (101 == task.getWhat()) {
                fragments.get(1).onTaskResult(task);
            } else if (102 == task.getWhat()) {
                dismissLoading();
                if (1 == task.getState()) {
                    fragments.get(1).onTaskResult(task);
                }
            } else if (157 == task.getWhat()) {
                // Code 157 hides the loading view and goes to the overview fragment.
                dismissLoading();
                fragments.get(0).onTaskResult(task);
            }
        } else if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
            // Play-message code 200 goes to the chapter list and code 202 to the overview. Every
            // task, matched or not, also reaches the parent handler.
            if (200 == task.getWhat()) {
                fragments.get(1).onTaskResult(task);
            } else if (202 == task.getWhat()) {
                fragments.get(0).onTaskResult(task);
            }
        }
        super.onTaskResult(task);
    }

    public boolean isCurrentPage(int position) {
        int curPage = -1, pageSize = 0;
        Object result = fragments.get(1).onExtraRequest("getCurPage", null);
        Object sizeResult = fragments.get(1).onExtraRequest("getPageSize", null);
        if (result != null) {
            curPage = NumberUtils.toInt(result, -1);
        }
        if (sizeResult != null) {
            pageSize = NumberUtils.toInt(sizeResult, 0);
        }
        // Pages are numbered from 1: with pageSize 20, position 45 gives 45 / 20 + 1 = 3, so the
        // result is true only if the chapter fragment reports page 3. A missing current page stays
        // -1 and never matches.
        return curPage == (pageSize == 0 ? 0 : position / pageSize + 1);
    }

    @Override
    public void onTitleLeftClick() {
        exitToMain();
    }

    @Override
    public void onRightButtonClick() {
        // Index 1 always holds the BookChapter that setupPager built, so the cast holds.
        BookChapter chapter = (BookChapter) fragments.get(1);
        if (chapter != null) {
            chapter.downloadAll();
        }
    }

    @Override
    public String getLoaderTag() {
        // With a book url, the page tag is that value rather than the default.
        if (bookUrl == null) {
            return super.getLoaderTag();
        } else {
            return bookUrl;
        }
    }

    @Override
    protected boolean autoLoadBanner() {
        return false;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    @Override
    public void onBackPressed() {
        exitToMain();
    }

    private void exitToMain() {
        // If MainActivity is not in the activity stack, it is started instead of this page simply
        // closing.
        if (ActivityStack.getInstance().getActivity(MainActivity.class) == null) {
            MainActivity.start(true);
        } else {
            //返回主视窗
            finish();
        }
    }

    //内容初始化
    private void setupPager() {
        fragments = new ArrayList<BaseFragment>();
        BaseFragment overviewFragment = BookDetailFragment.newInstance(bookUrl);
        fragments.add(overviewFragment);
        // The chapter fragment gets chapterIndex, which is -1 when no chapter was given.
        BaseFragment chapterFragment = BookChapter.newInstance(chapterIndex, bookUrl, bookName);
        fragments.add(chapterFragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(getPageChangeListener());
        indicator.setSlideBarPadding(0);
        // The indicator starts focused on tab 0; onPageSelected moves the focus later.
        indicator.setTitles(tabTitles, 0);
        indicator.setObserver(this);//设置Tab选中变化监听器
    }

    private PageChangeListener getPageChangeListener() {
        if (null == pageChangeListener) {
            pageChangeListener = new PageChangeListener();
        }
        return pageChangeListener;
    }

    //Pager及页面切换处理
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // The slide bar follows the swipe, moving by the scroll fraction times its width; for
            // example, 0.5 × 200 px gives 100 px.
            int slideBarOffset = (int) (positionOffset * indicator.getSlideBarWidth());
            indicator.scrollSlideBar(position, slideBarOffset);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.setFocusedIndex(position);
            // Selecting a page is what triggers its fragment's lazy load.
            fragments.get(position).lazyLoad();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    //TextIndicator Tab点击或者手势滑动选中或者代码导致Tab选中索引发生变化后回调
    @Override
    public void onTabChanged(int focusIndex, int fromIndex) {
        // Only a real change moves the pager, which then updates the indicator focus through
        // onPageSelected.
        if (focusIndex != fromIndex) {
            pager.setCurrentItem(focusIndex);
        }

    }
}
