/*
 * Rank page showing a pull-to-refresh list of books under pinned section headers. onCreateView
 * finds the views and installs the pinned header view. The list, adapter and refresh handling are
 * then set up in onActivityCreated. loadData and a pull refresh send the same spider task. Its
 * reply ends the refresh animation, replaces the books when a non-null result arrives, and updates
 * the empty state. A tap opens the detail page of the book at the tapped position.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.adapter.PinnedSectionAdapter;
import com.melsabex.app.hearfun.adapter2.RankBookViewHolder;
import com.melsabex.app.hearfun.adapter2.SectionViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.view.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RankFragment extends BaseFragment {
    private PullToRefreshView refreshView;
    private PinnedHeaderListView hotBookListView;
    private EmptyView emptyView;
    private DataAdapter bookAdapter;
    private TextView todayHotLabel;
    /**
     * Backing list shared by the adapter and bindSectionView. It is replaced in place so both keep
     * seeing the same instance.
     */
    private List<Book> books;

    public static RankFragment newInstance(Bundle params) {
        RankFragment fragment = new RankFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * showEmpty is called only for an empty list, and the adapter is redrawn in every case.
     */
    private void updateEmptyState() {
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from onActivityCreated and relies on refreshView and hotBookListView, which
     * onCreateView found earlier.
     */
    private void setupListView() {
        hotBookListView.setDividerHeight(0);
        hotBookListView.setSelector(R.drawable.list_view_selector);

        hotBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
            }
        });
        refreshView.setTargetViews(null, hotBookListView);
        books = new ArrayList<>();
        SparseArray<Class<?>> sparseArray = new SparseArray<>();
        sparseArray.put(0, RankBookViewHolder.class);
        sparseArray.put(1, SectionViewHolder.class);
        // Type 0 rows use RankBookViewHolder and type 1 rows use SectionViewHolder.
        // bindSectionView fills the pinned header with the section text of the book at the given
        // position. It also applies the given alpha to the header background, where Drawable alpha
        // runs from 0 to 255.
        bookAdapter = new PinnedSectionAdapter(MyApplication.getInstance(), books, sparseArray, null) {
            @Override
            public void bindSectionView(View view, int position, int alpha) {
                Book book = books.get(position);
                if (view != null) {
                    TextView titleTV = view.findViewById(R.id.title_tv);
                    view.getBackground().setAlpha(alpha);
                    titleTV.setText(book.section);
                }
            }
        };
        hotBookListView.setAdapter(bookAdapter);

        emptyView = new EmptyView(getHostActivity(this));
        emptyView.attachTo(hotBookListView);
        refreshView.setPullRefreshType(PullToRefreshView.TYPE_REFRESH);

        // STATE_REFRESH starts a new rank request.
        refreshView.setScrollInterface(new PullToRefreshView.ScrollInterface() {

            @Override
            public void onRefreshFinished(PullToRefreshView view, int type) {

            }

            @Override
            public void onRefresh(PullToRefreshView view, int state) {
                if (PullToRefreshView.STATE_REFRESH == state) {
                    requestRankBooks();
                }
            }
        });
    }

    /**
     * 155 is the value onTaskResult compares with getWhat() to recognise this reply. The arguments
     * 17 and 1 are passed as given.
     */
    private void requestRankBooks() {
        getMyActivity().sendTask(AppConstants.TaskGroups.TaskNames.spider,
                17,
                1, 155, AppConstants.ApiConstants.ApiDefaults.home56Url,
                AppConstants.ApiConstants.ApiMethods.rankBookListMethod);
    }

    @Override
    protected void loadData() {
        requestRankBooks();
    }

    /**
     * Every reply with what 155 ends the refresh animation. With state 1 and a non-null result,
     * the books are replaced even by an empty collection, which then shows the empty view. Other
     * replies keep the previous books.
     */
    @Override
    public void onTaskResult(Task task) {
        super.onTaskResult(task);
        String taskGroup = task.getTaskName();
        if (AppConstants.TaskGroups.TaskNames.spider.equals(taskGroup)) {
            if (155 == task.getWhat()) {
                refreshView.setRefreshComplete(PullToRefreshView.TYPE_BOTH);
                if (1 == task.getState()) {
                    Object result = task.result;
                    if (result != null) {
                        books.clear();
                        books.addAll((Collection<? extends Book>) result);
                    }
                }
                updateEmptyState();
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_layout, container, false);
        todayHotLabel = findViewIfNull(todayHotLabel, view, R.id.today_hot_book_label);
        refreshView = findViewIfNull(refreshView, view, R.id.refreshView);
        hotBookListView = findViewIfNull(hotBookListView, view, R.id.today_hot_book_lv);
        // The pinned header is inflated with the list as parent so it gets layout parameters.
        // Passing false keeps it from being added to the list.
        hotBookListView.setPinnedHeaderView(LayoutInflater.from(getHostActivity(this)).
                inflate(R.layout.pinned_listview_section_text_simple, hotBookListView, false));
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
