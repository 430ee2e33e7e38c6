/*
 * Shows one book's chapters a page of 50 at a time and lets the user play or download them. A page
 * is fetched by sending a task built around the shared `page` object, and `onTaskResult` refills
 * `chapters` in place, then rebuilds the page groups when the total count changes. The playing
 * chapter is tracked as a global index taken from the arguments, the session cache or play
 * messages, and the list moves to the page that holds it. The fragment registers with
 * `ChapterDownloadManager` in `onCreate` and unregisters in `onDestroy`. Its download callbacks
 * update only the row still bound to the chapter.
 */
package com.melsabex.app.hearfun.fragment.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.adapter2.ChapterDownloadViewHolder;
import com.melsabex.app.hearfun.adapter2.TagViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.player.PlayInfo;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.CoinChecker;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.app.hearfun.viewitem.ChapterGroupItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ixrotor.common.util.ScreenInfo;

public class BookChapter extends BaseFragment implements View.OnClickListener, ChapterDownloadManager.DownloadListener, ItemClickHelper.ItemLongClickListener {

    private PullToRefreshView refreshView;
    private ListView chapterListView;
    private GridView chapterGroupGrid;

    private Button lastPageButton;
    private Button pageButton;
    private Button nextPageButton;

    private String bookDetailUri;
    private String bookName;

    private EmptyView emptyView;

    private DataAdapter chapterAdapter;

    /**
     * Owned by the list adapter from `initList` onward, so it is only cleared and refilled, never
     * reassigned. Holds just the chapters of the current page.
     */
    private List<Chapter> chapters;
    private List<ChapterGroupItem> chapterGroups;
    private ChapterGroupItem selectedGroup;

    /**
     * Holds the 1-based page number in `mPage` and the page size in `mPageCount`. The same object
     * is passed into every page request.
     */
    private BasePage page;

    private int totalPages;
    private int totalCount;

    /**
     * Global index of the playing chapter across all pages, or -1 when no chapter of this book is
     * known to be playing.
     */
    private int currentIndex = -1;

    /**
     * Lets `refreshList` jump to the playing chapter's page only on the first result, so later
     * manual page changes are not overridden.
     */
    private boolean firstLoad = true;

    /**
     * A `currentIndex` of -1 makes `onCreate` fall back to the cached play info for this book.
     */
    public static BookChapter newInstance(int currentIndex, String bookDetailUri, String bookName) {
        BookChapter bookChapter = new BookChapter();

        Bundle bd = new Bundle();
        bd.putString(AppConstants.IntentExtras.dataKey, bookDetailUri);
        bd.putInt(AppConstants.IntentExtras.data1Key, currentIndex);
        bd.putString(AppConstants.IntentExtras.data2Key, bookName);
        bookChapter.setArguments(bd);

        return bookChapter;
    }

    /**
     * Finds the row holder for a chapter on the current page. The lookup uses `indexOf`, so it
     * relies on `Chapter.equals`. It returns null when the chapter is not on this page or its
     * holder is now bound to another item. This keeps download progress from being drawn on a
     * reused row.
     */
    private ChapterDownloadViewHolder findViewHolder(Chapter chapter) {
        ChapterDownloadViewHolder viewHolder = null;

        if (chapters == null) return viewHolder;

        int pos = chapters.indexOf(chapter);
        if (-1 == pos) return viewHolder;

        Chapter curChapter = chapters.get(pos);

        viewHolder = (ChapterDownloadViewHolder) curChapter.getViewHolder();
        if (viewHolder == null) return viewHolder;

        //  判断viewholder是否和章节已绑定
        if (viewHolder.getItem() != curChapter) {
            viewHolder = null;
        }

        return viewHolder;
    }

    //  当前播放位置,index代表的是正在播放的章节的  全局索引
    private void updatePlayingPosition(int index) {
        // Converts global indexes to rows on the page. With 50 per page, index 123 gives row 23 on
        // page 3. `pageShow` is computed from the old `currentIndex` before that field is
        // overwritten, so the previous mark is cleared only when its page is the one on screen.
        if (index == currentIndex) return;

        int curIndex = -1 < index ? (index % page.getmPageCount()) : index;
        int prevIndex = -1 < currentIndex ? (currentIndex % page.getmPageCount()) : currentIndex;

        int chapterSize = chapters.size();

        int pageShow = currentIndex / page.getmPageCount() + 1;
        if (pageShow == page.getmPage() && -1 < prevIndex && prevIndex < chapterSize) {
            chapters.get(prevIndex).setCurPlaying(false);
        }

        pageShow = index / page.getmPageCount() + 1;
        currentIndex = index;
        // When the new chapter is on another page, that page is requested. `refreshList` then
        // marks the row once the result arrives, because `currentIndex` is already updated.
        if (pageShow != page.getmPage()) {
            page.setmPage(Math.min(totalPages, pageShow));
            requestPage();
        } else if (-1 < curIndex && curIndex < chapterSize) {
            chapters.get(curIndex).setCurPlaying(true);
            chapterListView.setSelection(curIndex);
        }

        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Rounds the page count up. For 120 chapters in pages of 50 this gives 3 groups: "1~50",
     * "51~100" and "101~120". A count of 0 leaves the existing groups untouched.
     */
    private void buildGroups(int chapterCount, int pageSize) {
        int total = chapterCount / pageSize;
        if (0 != chapterCount % pageSize) total += 1;

        if (0 < total) {
            chapterGroups.clear();

            StringBuilder titleBuilder = new StringBuilder();

            for (int i = 0; i < total; i++) {
                int count = Math.min((i + 1) * pageSize, chapterCount);
                titleBuilder.append(i * pageSize + 1);
                titleBuilder.append("~");
                titleBuilder.append(count);

                chapterGroups.add(new ChapterGroupItem(titleBuilder.toString(), i + 1, i == page.getmPage() - 1));

                titleBuilder.delete(0, titleBuilder.length());
            }

            // This may differ from the group flagged as selected above. `showGroupDialog` re-syncs
            // it to the current page before showing.
            selectedGroup = chapterGroups.get(0);
        }
    }

    /**
     * An existing download item is unsuspended, restarted after an error-in-ready, or controlled
     * by its task state: 10 or 20 pauses, 12 retries, 11 restarts, and any other state does
     * nothing. A chapter with no item is enqueued, and a long-press single download first needs
     * coins for one chapter.
     */
    private void handleChapterClick(Chapter chapter, boolean singleDownload) {
        // Download items are looked up by the chapter's detail URL.
        ChapterDownloadListViewItem chapterDownloadListViewItem = ChapterDownloadManager.getInstance().findItem(chapter.getDetailUrl());

        if (null != chapterDownloadListViewItem) {
            if (chapterDownloadListViewItem.isSuspend()) {
                chapterDownloadListViewItem.setSuspend(false);
            } else if (chapterDownloadListViewItem.STATUS_ERROR_IN_READY == chapterDownloadListViewItem.getStatus()) {
                //  started below
            } else if (chapterDownloadListViewItem.STATUS_DOWNLOADING == chapterDownloadListViewItem.getStatus()) {
                DownloadTask curTask = chapterDownloadListViewItem.getDownloadTask();
                if (10 == curTask.getState()
                        || 20 == curTask.getState()) {
                    ChapterDownloadManager.getInstance().pauseDownload(chapterDownloadListViewItem);
                    return;
                } else if (11 != curTask.getState()) {
                    if (12 == curTask.getState()) {
                        ChapterDownloadManager.getInstance().retryDownload(chapterDownloadListViewItem);
                    }
                    return;
                }

            } else {
                return;
            }

            // Reached only for an unsuspended item, an error-in-ready item, or a downloading task
            // in state 11.
            ChapterDownloadManager.getInstance().startDownload(chapterDownloadListViewItem);
        } else {
            if (!singleDownload) {
                ChapterDownloadManager.getInstance().enqueueChapter(bookName, bookDetailUri, chapter);
            } else {
                //  长按仅下载时，需要先检查是否有足够的金币
                if (!CoinChecker.getInstance().checkCoins(1)) {
                    return;
                }

                ChapterDownloadManager.getInstance().enqueueChapter(bookName, bookDetailUri, chapter);
            }
        }

    }

    /**
     * The grid and its adapter are built once and reused. The adapter wraps `chapterGroups`
     * itself, so groups rebuilt by `buildGroups` appear on the next notify.
     */
    private void showGroupDialog() {
        if (null == chapterGroupGrid) {
            chapterGroupGrid = new GridView(getHostActivity(this));
            chapterGroupGrid.setNumColumns(3);
            chapterGroupGrid.setHorizontalSpacing(ScreenInfo.dip2px(MyApplication.getInstance(), 10.00f));
            chapterGroupGrid.setVerticalSpacing(ScreenInfo.dip2px(MyApplication.getInstance(), 10.00f));

            SparseArray holderMap = new SparseArray();
            holderMap.put(0, TagViewHolder.class);
            final DataAdapter adapter = new DataAdapter(MyApplication.getInstance(), chapterGroups, holderMap, null);

            chapterGroupGrid.setAdapter(adapter);
            chapterGroupGrid.setSelector(R.drawable.transparent);

            chapterGroupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Choosing a group moves the selection flag, loads that group's page and
                    // closes the dialog.
                    if (null != selectedGroup) {
                        selectedGroup.selected = false;
                    }
                    selectedGroup = chapterGroups.get(position);
                    selectedGroup.selected = true;

                    adapter.notifyDataSetChanged();

                    page.setmPage(selectedGroup.pageIndex);
                    requestPage();

                    getMyActivity().dismissViewDialog();
                }
            });
        }

        if (null != selectedGroup) {
            selectedGroup.selected = false;
        }

        // Converts the 1-based page to a group index, clamped at 0. If the groups are not built
        // yet, nothing is marked selected.
        int curPage = Math.max(page.getmPage() - 1, 0);
        if (chapterGroups.size() > curPage) {
            selectedGroup = chapterGroups.get(curPage);
            selectedGroup.selected = true;

            ((DataAdapter) chapterGroupGrid.getAdapter()).notifyDataSetChanged();
        }

        getMyActivity().showViewDialog(getString(R.string.common_alert_dialog_title_select_chapter_group), chapterGroupGrid, null, true, "select_chapter_group");

    }

    /**
     * Also runs after a failed request, so an empty page shows the empty view.
     */
    private void refreshList() {
        if (chapters.size() == 0) {
            emptyView.showEmpty();
        }
        if (-1 < currentIndex) {
            int curIndex = currentIndex % page.getmPageCount();
            int chapterSize = chapters.size();

            int pageShow = currentIndex / page.getmPageCount() + 1;
            // If the playing chapter is on another page during the first load, that page is
            // requested. `firstLoad` turns false below, so the following result does not trigger
            // another jump. For example, index 75 leads to page 2, and row 25 is then marked.
            if (pageShow != page.getmPage() && firstLoad) {
                page.setmPage(Math.min(totalPages, pageShow));
                requestPage();
            }

            if (pageShow == page.getmPage() && -1 < curIndex && curIndex < chapterSize) {
                chapters.get(curIndex).setCurPlaying(true);
                chapterListView.setSelection(curIndex);
            }
        }

        firstLoad = false;
        chapterAdapter.notifyDataSetChanged();
    }

    private void updatePageText() {
        // Shows the current page and the total, as in "2/3".
        pageButton.setText(page.getmPage() + "/" + totalPages);
    }

    /**
     * Falls back to the global `EventBus` when no `MyBaseActivity` hosts the fragment. Both paths
     * send what-code 101, which `onTaskResult` matches.
     */
    private void requestPage() {
        MyBaseActivity myActivity = getMyActivity();
        if (null == myActivity) {
            EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.spider, null, 17,
                    1, 101, new Object[]{bookDetailUri, AppConstants.ApiConstants.ApiMethods.bookChapterListMethod, page});
        } else {
            myActivity.sendTask(AppConstants.TaskGroups.TaskNames.spider, 17, 1,
                    101, new Object[]{bookDetailUri, AppConstants.ApiConstants.ApiMethods.bookChapterListMethod, page});
        }
    }

    private void initList() {
        chapterListView.setSelector(io.vov.vitamio.R.color.transparent);
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book name comes from the host activity's intent, not from the `bookName`
                // argument.
                PlayEntity pe = PlayEntity.createPlayEntity(chapters.get(position));
                pe.setCurBookDetailUri(bookDetailUri);
                pe.setCurBookName(getActivity().getIntent().getStringExtra(AppConstants.IntentKeys.NAME));
                PlayControl.startPlayback(pe);
            }
        });
        chapterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return BookChapter.this.onItemLongClick(view, chapters.get(position), position);
            }
        });

        // Pull-to-refresh is attached to the list but switched off below with `TYPE_NONE`.
        refreshView.setTargetViews(null, chapterListView);

        chapters = new ArrayList<Chapter>();

        SparseArray holderMap = new SparseArray();
        holderMap.put(0, ChapterDownloadViewHolder.class);
        // The adapter also gets this fragment, which implements `ItemLongClickListener`.
        chapterAdapter = new DataAdapter(MyApplication.getInstance(), chapters, holderMap, this);
        chapterListView.setAdapter(chapterAdapter);

        emptyView = new EmptyView(getActivity());
        emptyView.attachTo(chapterListView);

        refreshView.setPullRefreshType(PullToRefreshView.TYPE_NONE);
    }

    /**
     * Counts chapters on the current page that have no download item yet. `downloadAll` uses this
     * as the coin amount it needs.
     */
    private int countUndownloaded() {
        int index = 0;

        for (Chapter chapter : chapters) {
            ChapterDownloadListViewItem chapterDownloadListViewItem = ChapterDownloadManager.getInstance().findItem(chapter.getDetailUrl());
            if (null == chapterDownloadListViewItem) {
                ++index;
            }
        }

        return index;
    }

    @Override
    public Object onExtraRequest(String method, Object defaultValue) {
        // Lets other components ask for the current page and page size. Before `onCreate` creates
        // `page`, they get the caller's default.
        if ("getCurPage".equals(method)) {
            if (null == page) {
                return defaultValue;
            }
            return page.getmPage();
        } else if ("getPageSize".equals(method)) {
            if (null == page) {
                return defaultValue;
            }
            return page.getmPageCount();
        }

        return super.onExtraRequest(method, defaultValue);
    }

    @Override
    protected void loadData() {
        requestPage();
    }

    @Override
    public void onDownloadUpdated(ChapterDownloadListViewItem item, int totalSize, int downloadedSize) {
        // Only chapters on the current page with a row still bound to them receive progress.
        ChapterDownloadViewHolder viewHolder = findViewHolder(item.getChapter());
        if (viewHolder != null) {
            // The multiplication comes first so integer division keeps precision, in long so that
            // files over 21 MB don't overflow. For example, 3000 of 12000 gives 25. A total of 0
            // gives 0 instead of dividing by zero.
            viewHolder.updateProgress(0 == totalSize ? 0 : (int) (downloadedSize * 100L / totalSize));
        }
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.spider.equals(task.getTaskName())) {
            if (101 == task.getWhat()) {
                if (1 == task.getState() && null != task.result) {


                    // Groups are rebuilt only when the total count changes. The first result
                    // always rebuilds them when its count is non-zero, because `totalCount` starts
                    // at 0.
                    if (null != task.getExtras(false)) {
                        int curTotalPages = task.getExtras(false).getInt("total_pages");
                        int curTotalCount = task.getExtras(false).getInt("total_count");
                        if (totalCount != curTotalCount) {
                            buildGroups(curTotalCount, page.getmPageCount());
                        }
                        totalPages = curTotalPages;
                        totalCount = curTotalCount;
                    }

                    // Cleared and refilled in place so the adapter keeps seeing the same list.
                    chapters.clear();
                    chapters.addAll((Collection) task.result);
                    updatePageText();
                }

                refreshList();
            } else {
                task.getWhat();
            }
        } else if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
            // A play message carries the book URI as text and the global chapter index as its int
            // value. Messages about other books are ignored.
            if (200 == task.getWhat()) {
                String bookUri = task.getText();
                if (StringUtils.isNotEmpty(bookUri) && bookUri.equals(bookDetailUri)) {
                    updatePlayingPosition(task.getIntValue());
                }

            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, AdapterItem adapterItem, int index) {
        //  长按单章下载
        if (adapterItem != null) {
            handleChapterClick((Chapter) adapterItem, true);
        }
        // Always consumes the long press, so a long press never also fires the tap handler that
        // starts playback.
        return true;
    }

    //  下载全部
    public void downloadAll() {
        // Works on the current page only. The coins for every chapter without a download item are
        // checked once, before anything is enqueued.
        if (null == chapters || 0 >= chapters.size()) return;

        int count = countUndownloaded();
        boolean hasCoins = CoinChecker.getInstance().checkCoins(count);
        if (!hasCoins) {
            return;
        }

        for (Chapter chapter : chapters) {
            ChapterDownloadListViewItem chapterDownloadListViewItem = ChapterDownloadManager.getInstance().findItem(chapter.getDetailUrl());
            if (null == chapterDownloadListViewItem) {
                ChapterDownloadManager.getInstance().enqueueChapter(bookName, bookDetailUri, chapter);
                continue;
            }
            if (chapterDownloadListViewItem.isSuspend()) {
                chapterDownloadListViewItem.setSuspend(false);
            } else if (chapterDownloadListViewItem.STATUS_ERROR_IN_READY == chapterDownloadListViewItem.getStatus()) {
                //  started below
            } else if (chapterDownloadListViewItem.STATUS_DOWNLOADING == chapterDownloadListViewItem.getStatus()) {
                DownloadTask curTask = chapterDownloadListViewItem.getDownloadTask();
                // Unlike a single long-press, tasks in state 10 or 20 are left running here rather
                // than paused.
                if (10 == curTask.getState()
                        || 20 == curTask.getState()) {
                    continue;
                } else if (11 != curTask.getState()) {
                    if (12 == curTask.getState()) {
                        ChapterDownloadManager.getInstance().retryDownload(chapterDownloadListViewItem);
                    }
                    continue;
                }

            } else {
                continue;
            }

            ChapterDownloadManager.getInstance().startDownload(chapterDownloadListViewItem);
        }
    }

    @Override
    public void onDownloadStateChanged(ChapterDownloadListViewItem item, int status, int taskState) {
        ChapterDownloadViewHolder viewHolder = findViewHolder(item.getChapter());
        if (viewHolder != null) {
            DownloadTask curTask = item.getDownloadTask();
            // Progress is scaled to 100, or -1 when the item has no task.
            viewHolder.updateState(status, taskState, null == curTask ? -1 : curTask.getProgress(100));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug("fragment-->onActivityCreated()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.debug("fragment-->[1]onAttach()");
    }

    @Override
    public void onClick(View v) {
        if (nextPageButton == v) {
            // Page changes are clamped to the range 1 to `totalPages` before the page is
            // requested.
            page.setmPage(Math.min(totalPages, page.getmPage() + 1));
            requestPage();
        } else if (lastPageButton == v) {
            page.setmPage(Math.max(1, page.getmPage() - 1));
            requestPage();
        } else if (pageButton == v) {
            showGroupDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getArguments();
        // Missing arguments or missing strings become empty strings, so `bookDetailUri.equals`
        // below cannot throw.
        bookDetailUri = null == bd ? "" : bd.getString(AppConstants.IntentExtras.dataKey);
        bookName = null == bd ? "" : bd.getString(AppConstants.IntentExtras.data2Key);

        bookDetailUri = null == bookDetailUri ? "" : bookDetailUri;
        bookName = null == bookName ? "" : bookName;
        currentIndex = null == bd ? -1 : bd.getInt(AppConstants.IntentExtras.data1Key, -1);

        //  从缓存中读
        if (-1 == currentIndex) {
            // Cached play info is used only when it belongs to this book.
            PlayInfo playInfo = SessionCache.getInstance().take("cur_play_info", null, false);
            if (null != playInfo && bookDetailUri.equals(playInfo.bookDetailUrl)) {
                currentIndex = playInfo.chapterIndex;
            }
        }

        chapterGroups = new ArrayList<ChapterGroupItem>();
        page = new BasePage();
        // Fixes the page size at 50, which all the index-to-page arithmetic relies on.
        page.setmPageCount(50);
        page.setmPage(1);

        firstLoad = true;

        // Paired with `removeListener` in `onDestroy`, so callbacks keep arriving after
        // `onDestroyView`, while no rows are shown.
        ChapterDownloadManager.getInstance().addListener(this);

        AppLog.debug("fragment-->[2]onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        AppLog.debug("fragment-->[3]onCreateView()");


        View rootView = inflater.inflate(R.layout.fragment_book_chapter_layout, container, false);

        refreshView = rootView.findViewById(R.id.refreshView);

        chapterListView = rootView.findViewById(R.id.book_chapter_lv);
        chapterListView.setDividerHeight(0);

        lastPageButton = rootView.findViewById(R.id.last_page_btn);
        pageButton = rootView.findViewById(R.id.page_btn);
        nextPageButton = rootView.findViewById(R.id.next_page_btn);

        lastPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pageButton.setOnClickListener(this);

        // Needs the views found above and creates `chapters` and the adapter, which `onTaskResult`
        // and `refreshList` use.
        initList();
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        ChapterDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLog.debug("fragment-->onDestroyView()");
        super.onDestroyView();
    }
}
