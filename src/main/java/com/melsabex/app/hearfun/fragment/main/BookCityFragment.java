/*
 * Home page showing a slide banner above a pull-to-refresh list of recommendation items.
 * onCreateView builds the banner from remotely configured slides, or one local fallback slide. The
 * banner is added to the main activity's header container and also used as the list header.
 * loadData and a pull refresh send the same spider task. onTaskResult matches its reply, ends the
 * refresh animation, replaces the items only when a non-empty list arrives, and redraws. Banner
 * playback follows the lifecycle: it is resumed in onResume, paused in onPause and released in
 * onDestroy.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.assist.WebActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.adapter2.CategoryRecommendViewHolder;
import com.melsabex.app.hearfun.adapter2.WeekRecommendViewHolder;
import com.melsabex.app.hearfun.analytics.EventReporter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.MyListView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.SlideShowView;
import com.melsabex.app.hearfun.viewitem.BookCityItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.common.util.NumberUtils;
import org.ixrotor.common.util.ScreenInfo;

public class BookCityFragment extends BaseFragment implements SlideShowView.OnSlideClickListener {
    private PullToRefreshView refreshView;
    private MyListView listView;
    private DataAdapter adapter;
    private EmptyView emptyView;
    private SlideShowView slideShowView;
    /**
     * Backing list for the adapter. It is refilled in place and never reassigned after
     * setupListView.
     */
    private List<BookCityItem> bookCityItems;
    /**
     * Holds the same SlideShowView as slideShowView. It must be set before setupListView adds it
     * as the list header.
     */
    private View headerView;

    public static BookCityFragment newInstance(Bundle bundle) {
        BookCityFragment fragment = new BookCityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Calls showEmpty only when there are no items, then redraws in every case.
     */
    private void updateView() {
        if (bookCityItems.size() == 0) {
            emptyView.showEmpty();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the list in code, places it inside the refresh view, and registers the banner as
     * both the list header and the list's out-move view. It needs refreshView, slideShowView and
     * headerView already set, which onCreateView does before calling it.
     */
    private void setupListView() {
        listView = new MyListView(getHostActivity(this));
        listView.setCacheColorHint(0);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDividerHeight(0);
        listView.addHeaderView(headerView);
        listView.setOutMoveView(slideShowView);
        refreshView.setContentView(listView);

        emptyView = new EmptyView(getHostActivity(this));

        refreshView.setScrollInterface(new PullToRefreshView.ScrollInterface() {

            @Override
            public void onRefreshFinished(PullToRefreshView view, int type) {

            }

            @Override
            public void onRefresh(PullToRefreshView view, int state) {
                // STATE_REFRESH starts a reload through loadData.
                if (PullToRefreshView.STATE_REFRESH == state) {
                    loadData();
                }
            }
        });

        bookCityItems = new ArrayList<>();
        SparseArray<Class<?>> sparseArray = new SparseArray<>();
        sparseArray.put(0, WeekRecommendViewHolder.class);
        sparseArray.put(1, CategoryRecommendViewHolder.class);
        // Two view types are registered: 0 for WeekRecommendViewHolder and 1 for
        // CategoryRecommendViewHolder.
        adapter = new DataAdapter(MyApplication.getInstance(), bookCityItems, sparseArray, null);
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        emptyView.attachTo(listView);
        // The scroll listener comes from the host activity, keyed by this class name, the same
        // value set as the adapter tag.
        listView.setOnScrollListener(getMyActivity().createScrollListener(getClass().getName(), adapter));

        // Banner playback starts here. onResume and onPause later resume and pause it.
        slideShowView.start(true);
    }

    @Override
    protected void loadData() {
        // 153 is the value onTaskResult compares with getWhat() to recognise this reply. The
        // arguments 17 and 1 are passed as given.
        getMyActivity().sendTask(AppConstants.TaskGroups.TaskNames.spider,
                17,
                1, 153, AppConstants.ApiConstants.ApiDefaults.home56Url,
                AppConstants.ApiConstants.ApiMethods.homePageRecommendMethod);
    }

    /**
     * Reports every click, then branches on openType. A web slide opens params as the page
     * address. A book slide expects params as "type,title,url"; only when the type equals
     * BOOK_OPEN_GENERAL and at least three parts exist does it open the detail page for the third
     * part, titled with the second. A type that does not parse becomes -1. split drops trailing
     * empty strings, so params made only of commas, such as ",,", gives an empty array, which the
     * length check skips.
     */
    @Override
    public void onSlideClick(View view, SlideShowView.SlideAds slideAds) {
        EventReporter.reportAds(slideAds.title, slideAds.des);
        if (SlideShowView.SlideAds.OPENTYPT_WEB == slideAds.openType) {
            WebActivity.start(slideAds.params, slideAds.title, false);
        } else if (SlideShowView.SlideAds.OPENTYPT_BOOK == slideAds.openType) {
            String params = slideAds.params;
            if (StringUtils.isNotEmpty(params)) {
                String[] splits = params.split(",");
                if (splits.length > 0) {
                    int booktype = NumberUtils.toInt(splits[0], -1);
                    if (SlideShowView.SlideAds.BOOK_OPEN_GENERAL == booktype) {
                        if (splits.length >= 3) {
                            String title = splits[1];
                            String url = splits[2];
                            BookDetailActivity.start(url, title, new int[0]);
                        }
                    }
                }
            }
        } else if (SlideShowView.SlideAds.OPENTYPT_SEARCH == slideAds.openType) {
            // search-type slides are not handled
        }

    }

    /**
     * Every reply with what 153 ends the refresh animation, whatever its state. Only state 1 with
     * a non-null, non-empty list replaces the items. Any other reply keeps the previous items and
     * still reaches updateView.
     */
    @Override
    public void onTaskResult(Task task) {
        super.onTaskResult(task);
        String taskGroup = task.getTaskName();
        if (AppConstants.TaskGroups.TaskNames.spider.equals(taskGroup)) {
            if (153 == task.getWhat()) {
                refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                if (1 == task.getState()) {
                    Object object = task.result;
                    if (object != null) {
                        List<BookCityItem> books = (List<BookCityItem>) object;
                        if (books.size() > 0) {
                            bookCityItems.clear();
                            bookCityItems.addAll(books);
                        }
                    }
                }
                updateView();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: the banner must exist and headerView must be set before
        // setupListView reads both.
        View view = inflater.inflate(R.layout.fragment_book_city_layout, container, false);
        refreshView = findViewIfNull(refreshView, view, R.id.refreshView);
        refreshView.setPullRefreshType(PullToRefreshView.TYPE_REFRESH);

        slideShowView = new SlideShowView(getHostActivity(BookCityFragment.this));
        // Banner height is half the screen width; for example, a screen 1080 px wide gives a 540
        // px banner.
        slideShowView.setHeight(ScreenInfo.getInstance(MyApplication.getInstance()).width / 2);
        slideShowView.setClickListener(this);
        slideShowView.setStringTag(getHostActivity(this).getClass().getName());
        List<SlideShowView.SlideAds> remoteSlides = RemoteConfig.getSlideAds();
        if (remoteSlides != null && remoteSlides.size() > 0) {
            slideShowView.addSlideAds(remoteSlides);
        } else {
            // Without remote slides, one local drawable slide is added so the banner still has
            // content.
            slideShowView.addSlideAd(R.drawable.ic_app, "0");
        }
        // The cast throws if the host activity is not a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getHeaderContainer().addHeader(0, slideShowView);
        headerView = slideShowView;
        setupListView();
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (slideShowView != null) {
            slideShowView.resume();
        }
    }

    @Override
    public void onPause() {
        // Playback is paused before super.onPause, the reverse of onResume, which resumes it after
        // super.onResume.
        if (slideShowView != null) {
            slideShowView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (slideShowView != null) {
            slideShowView.release();
        }
        super.onDestroy();
    }
}
