/*
 * Shows the chapters that ChapterDownloadManager reports as active, and keeps each visible row in
 * step with the manager's callbacks. The fragment registers itself as a download listener in
 * onCreate and removes itself in onDestroy. Between those points, progress and state callbacks are
 * routed to the row currently showing the item, if there is one. A long press stores the chosen
 * item in selectedItem and opens an option dialog; its "del" result cancels that download and
 * rebuilds the list. A tap opens the book's detail page. The list behind the adapter is shared and
 * refilled in place, so the adapter sees every change once notifyDataSetChanged runs.
 */
package com.melsabex.app.hearfun.fragment.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.adapter.RemovableListAdapter;
import com.melsabex.app.hearfun.adapter2.DownloadingViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.view.dialog.OptionDialog;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中的章节列表页面
 */
public class DownloadingFragment extends BaseFragment implements ChapterDownloadManager.DownloadListener, OptionDialog.OnOptionClickListener {
    private SlideListView slideListView;
    private DataAdapter adapter;
    private EmptyView emptyView;

    /**
     * Backing list handed to the adapter when it is built. It is cleared and refilled rather than
     * replaced, so the adapter keeps pointing at this same instance.
     */
    private List<ChapterDownloadListViewItem> downloadingItems;
    /**
     * Item picked by the last long press. onClickItem reads it when the option dialog reports a
     * choice.
     */
    private ChapterDownloadListViewItem selectedItem;

    @Override
    protected void loadData() {
        // do nothing
    }

    /**
     * Returns the row holder bound to the item, or null. Rows are recycled, so the holder stored
     * on an item may since have been rebound to another item. The identity check against getItem()
     * drops such a holder, so updates are not drawn on a row now showing another chapter.
     */
    private DownloadingViewHolder findViewHolder(ChapterDownloadListViewItem item) {
        DownloadingViewHolder viewHolder = null;
        if (item != null) {
            viewHolder = (DownloadingViewHolder) item.getViewHolder();
            if (viewHolder != null && viewHolder.getItem() != item) {
                viewHolder = null;
            }
        }
        return viewHolder;
    }

    public static DownloadingFragment newInstance() {
        DownloadingFragment fragment = new DownloadingFragment();
        return fragment;
    }

    /**
     * Disables swipe-to-delete, wires long press and tap, fills the backing list from the manager,
     * and builds the adapter with one view type, 0, mapped to DownloadingViewHolder. It must run
     * after slideListView has been found in onCreateView, since every step here uses that field.
     */
    private void setupListView() {
        slideListView.setSlideDelEnable(false);
        slideListView.setDividerHeight(0);
        slideListView.setSelector(R.drawable.list_view_selector);
        slideListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item object is stored, not the position, so the later dialog callback acts
                // on that same object even if the list is reloaded in between.
                selectedItem = downloadingItems.get(position);
                // There is one option, at index 0, plus a cancel label. onClickItem checks for the
                // payload "del" and index 0.
                OptionDialog.show(new String[]{"删除"}, "取消", DownloadingFragment.this, "del", -1);
                return true;
            }
        });
        slideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChapterDownloadListViewItem item = downloadingItems.get(position);
                BookDetailActivity.start(item.getBookUrl(), item.getBookName(), new int[0]);
            }
        });

        downloadingItems = new ArrayList<>();
        downloadingItems.addAll(ChapterDownloadManager.getInstance().getActiveItems());
        SparseArray<Class<?>> sparseArray = new SparseArray<>();
        sparseArray.put(0, DownloadingViewHolder.class);
        adapter = new RemovableListAdapter(MyApplication.getInstance(), downloadingItems, sparseArray, null);
        adapter.setTag(getClass().getName());
        slideListView.setAdapter(adapter);

        // The empty view is created here but attached only in onActivityCreated.
        emptyView = new EmptyView(getHostActivity(this));
        emptyView.showEmpty();
    }

    /**
     * Refills the shared list with the manager's current active items and redraws. It runs after a
     * cancel and after the client-message result.
     */
    private void reloadItems() {
        downloadingItems.clear();
        downloadingItems.addAll(ChapterDownloadManager.getInstance().getActiveItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadUpdated(ChapterDownloadListViewItem item, int totalSize, int downloadedSize) {
        DownloadingViewHolder viewHolder = findViewHolder(item);
        if (viewHolder != null) {
            // The holder takes downloaded size first and total second, the reverse of this
            // callback's parameter order.
            viewHolder.updateProgress(downloadedSize, totalSize);
        }
    }

    @Override
    public void onDownloadStateChanged(ChapterDownloadListViewItem item, int status, int taskState) {
        DownloadingViewHolder viewHolder = findViewHolder(item);
        if (viewHolder != null) {
            // Sizes come from the item's DownloadTask at the moment of the change, not from the
            // callback's parameters.
            DownloadTask downloadTask = item.getDownloadTask();
            // Without a download task, a completed size of 0 and a file size of -1 are passed on.
            int fileSize = -1;
            int completedSize = 0;
            if (downloadTask != null) {
                completedSize = (int) downloadTask.getCompletedSize();
                fileSize = (int) downloadTask.getFileSize();
            }
            viewHolder.updateStatus(status, taskState, completedSize, fileSize);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaching needs both views, and they exist only after onCreateView has run
        // setupListView.
        if (emptyView != null && slideListView != null) {
            emptyView.attachTo(slideListView);
        }
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.clientMessage.equals(task.getTaskName())) {
            // Only client-message result 212 rebuilds the list; other task results are ignored.
            if (212 == task.getWhat()) {
                reloadItems();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_single_listview, container, false);
        slideListView = findViewIfNull(slideListView, view, R.id.single_lv);
        setupListView();
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onClickItem(View view, int position, Object payload) {
        if ("del".equals(payload)) {
            // Index 0 is the only option, "删除". Any other position does nothing.
            if (position == 0) {
                ChapterDownloadManager.getInstance().cancelDownload(selectedItem);
                reloadItems();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays registered from onCreate until onDestroy, which is longer than the
        // view itself exists.
        ChapterDownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChapterDownloadManager.getInstance().removeListener(this);
    }

}
