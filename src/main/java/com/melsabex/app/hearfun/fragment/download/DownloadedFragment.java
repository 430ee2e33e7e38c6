/*
 * Shows the books that ChapterDownloadManager holds downloaded chapters for. The list is reloaded
 * on the first load, on each resume after that, and on client messages about downloads. The books
 * field is the adapter's data list and is refilled in place, so the adapter only needs to be
 * notified. The empty view is created in onCreateView but attached to the list in
 * onActivityCreated.
 */
package com.melsabex.app.hearfun.fragment.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.assist.DownloadedChapterActivity;
import com.melsabex.app.hearfun.adapter.RemovableListAdapter;
import com.melsabex.app.hearfun.adapter2.ListenHistoryViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的书籍列表页面: a tap opens the book's downloaded chapters.
 */
public class DownloadedFragment extends BaseFragment {
    private SlideListView listView;
    private DataAdapter adapter;
    private EmptyView emptyView;
    /**
     * The adapter keeps a reference to this very list, so it must be changed in place and never
     * reassigned.
     */
    private final List<Book> books = new ArrayList<Book>();

    public static DownloadedFragment newInstance() {
        return new DownloadedFragment();
    }

    @Override
    protected void loadData() {
        reloadBooks();
    }

    private void reloadBooks() {
        // The clear and refill keep the same list object, so notifyDataSetChanged is enough for
        // the adapter to show the change.
        books.clear();
        books.addAll(ChapterDownloadManager.getInstance().getBooks());
        // The adapter can be null when data loads before onCreateView has built it; the list is
        // still filled and is shown once the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_single_listview, container, false);
        // Swipe-to-delete is switched off on the next line, so rows can only be opened, not
        // removed, from this page.
        listView = findViewIfNull(listView, view, R.id.single_lv);
        listView.setSlideDelEnable(false);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_view_selector);
        SparseArray<Class<?>> holders = new SparseArray<Class<?>>();
        // Every row uses view type 0, so each book is drawn with ListenHistoryViewHolder.
        holders.put(0, ListenHistoryViewHolder.class);
        adapter = new RemovableListAdapter(MyApplication.getInstance(), books, holders, null);
        // The tag is the fragment's class name, which groups the adapter's work under this page.
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is the book's position in ChapterDownloadManager.getBooks().
                DownloadedChapterActivity.start(false, position);
            }
        });
        emptyView = new EmptyView(getHostActivity(this));
        // The empty state is set now, and the view is attached to the list in onActivityCreated.
        emptyView.showEmpty();
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so emptyView and listView are both set by this point.
        emptyView.attachTo(listView);
    }

    /**
     * Client messages 210 (a book lost its last chapter) and 212 (a download finished) reload
     * the books.
     */
    @Override
    public void onTaskResult(Task task) {
        // Only client messages 210 and 212 trigger a reload; other tasks and message codes are
        // ignored.
        if (AppConstants.TaskGroups.TaskNames.clientMessage.equals(task.getTaskName())
                && (210 == task.getWhat() || 212 == task.getWhat())) {
            reloadBooks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loaded flag keeps a resume that happens before the first load from reloading early;
        // later resumes pick up downloads that changed while the page was hidden.
        if (loaded) {
            reloadBooks();
        }
    }
}
