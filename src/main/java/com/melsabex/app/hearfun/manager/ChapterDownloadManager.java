/*
 * Tracks chapter downloads as a singleton that restores saved items at construction and hands each
 * one to DecodeManager as a DownloadTask. Progress and state come back through the ServiceIdentity
 * decode callbacks. activeItems holds unfinished downloads, and allItems holds every known item.
 * Finished chapters are grouped into Book entries in books. Each state change goes to the
 * registered DownloadListeners and is persisted when the status itself changes. A chapter with no
 * online play URL is first sent to the spider task group; once attachPlayUrl has stored the URL, a
 * further startDownload call enqueues it.
 */
package com.melsabex.app.hearfun.manager;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.download.DecodeTask;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.download.ServiceIdentity;
import com.melsabex.assistant.exception.AssistantException;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;

import org.ixrotor.common.util.HashUtil;
import org.ixrotor.common.util.StorageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChapterDownloadManager implements ServiceIdentity {

    private static ChapterDownloadManager instance = null;

    /**
     * The first call runs the constructor, which reads the whole chapter_download table.
     */
    public static ChapterDownloadManager getInstance() {
        if (instance == null) {
            instance = new ChapterDownloadManager();
        }
        return instance;
    }

    /**
     * The list fields below are declared after this constructor, but their initializers run before
     * its body, so they are ready here. Each row's DATA JSON becomes an item, and rows whose local
     * file is gone are dropped. Finished items are grouped into books without notifying. Others
     * are marked suspended, given a prepared DownloadTask and put at the front of activeItems.
     * Every kept item goes to the front of allItems, so both lists end up in reverse query order.
     */
    private ChapterDownloadManager() {
        try {
            List<Map<String, Object>> resultList = DataService.getInstance().query(
                    "chapter_download.getAll");
            if (resultList != null) {
                for (Map<String, Object> row : resultList) {
                    if (row == null) continue;
                    ChapterDownloadListViewItem item = GsonProvider.getInstance().fromJson(
                            (String) (row.get(ChapterDownloadListViewItem.DATA)),
                            ChapterDownloadListViewItem.class);
                    if (item == null) continue;
                    if (!item.isLocalFileExists()) continue;
                    if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == item.getStatus()) {
                        addToBook(item, false);
                    } else {
                        item.setSuspend(true);
                        DownloadTask task = new DownloadTask();
                        task.setItemId(item.getId());
                        task.prepare();
                        item.setDownloadTask(task);
                        activeItems.add(0, item);
                    }
                    allItems.add(0, item);
                }
            }
        } catch (AssistantException e) {
            if (AppLog.debug)
                e.printStackTrace();
        }
        // Registration happens even when the query threw, so the decode callbacks below still
        // arrive.
        DecodeManager.getInstance(MyApplication.getInstance()).register(this);
    }

    /**
     * A copy-on-write set lets a listener add or remove itself while callbacks iterate, and holds
     * each listener once however often it is added.
     */
    private Set<DownloadListener> listeners = new CopyOnWriteArraySet<DownloadListener>();
    private List<Book> books = new ArrayList<Book>();
    /**
     * Returned live by getActiveItems, so callers see and share every change.
     */
    private List<ChapterDownloadListViewItem> activeItems = new ArrayList<ChapterDownloadListViewItem>();
    /**
     * Holds finished and unfinished items; findItem and removeItem search only here.
     */
    private List<ChapterDownloadListViewItem> allItems = new ArrayList<ChapterDownloadListViewItem>();

    /**
     * The state callback carries the item's status together with either a DownloadTask state code
     * or 14.
     */
    public static interface DownloadListener {
        public void onDownloadUpdated(ChapterDownloadListViewItem item, int total, int done);

        public void onDownloadStateChanged(ChapterDownloadListViewItem item, int state, int code);
    }

    /**
     * Listeners hear every call, even when the status is unchanged, because the code can differ:
     * STATUS_DOWNLOADING with STATE_RUNNING and then with STATE_PAUSED are both reported. The item
     * is persisted only when the status value changes.
     */
    private void updateStatus(ChapterDownloadListViewItem item, int status, int code) {
        if (item == null) return;
        for (DownloadListener l : listeners) {
            l.onDownloadStateChanged(item, status, code);
        }
        if (item.getStatus() != status) {
            item.setStatus(status);
            item.persist();
        }
    }

    /**
     * Looks up the book with Book.equals on a new Book built from the item's URL and name. When
     * notify is true, a new book sends 210 and a chapter added to a listed book sends 211 with the
     * book's URL.
     */
    private void addToBook(ChapterDownloadListViewItem item, boolean notify) {
        Book book = new Book();
        book.setDetailUrl(item.getBookUrl());
        book.setName(item.getBookName());
        int pos = books.indexOf(book);
        if (-1 != pos) {
            // The chapter joins the already listed book; the temporary Book built above is
            // discarded.
            books.get(pos).addChapter(item.getChapter());
            if (notify) {
                EventBus.getInstance().sendTask(
                        AppConstants.TaskGroups.TaskNames.clientMessage, null, 17, 1, 211, item.getBookUrl());
            }
        } else {
            book.addChapter(item.getChapter());
            books.add(book);
            if (notify) {
                EventBus.getInstance().sendTask(
                        AppConstants.TaskGroups.TaskNames.clientMessage, null, 17, 1, 210);
            }
        }
    }

    /**
     * Decoder totals are passed through unchanged; a null item is ignored.
     */
    private void dispatchProgress(ChapterDownloadListViewItem item, int total, int done) {
        if (item == null) return;
        for (DownloadListener l : listeners) {
            l.onDownloadUpdated(item, total, done);
        }
    }

    /**
     * Only unfinished items are searched, so a finished or unknown URL counts as inactive and an
     * empty URL is never active.
     */
    private boolean isActiveUrl(String url) {
        if (StringUtils.isEmpty(url)) return false;
        for (ChapterDownloadListViewItem item : activeItems) {
            if (url.equals(item.getChapter().getDetailUrl())) {
                return true;
            }
        }
        return false;
    }

    public Book getBook(int index) {
        if (index >= 0 && index < books.size()) {
            return books.get(index);
        } else {
            return null;
        }
    }

    /**
     * Matches the book by detail URL and the chapter by its own index field, not its list
     * position. For example, chapterIndex 3 returns the chapter whose getIndex() is 3. The method
     * returns null when either is missing.
     */
    public Chapter findChapter(String bookUrl, int chapterIndex) {
        if (bookUrl != null) {
            for (Book book : books) {
                if (bookUrl.equals(book.getDetailUrl())) {
                    List<Chapter> chapterList = book.getChapterList();
                    if (chapterList != null) {
                        for (Chapter chapter : chapterList) {
                            if (chapterIndex == chapter.getIndex()) {
                                return chapter;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first item whose chapter detail URL equals url wins. Every item needs a chapter with a
     * non-null detail URL, or the comparison throws.
     */
    public ChapterDownloadListViewItem findItem(String url) {
        int size = allItems.size();
        for (int index = 0; index < size; index++) {
            ChapterDownloadListViewItem item = allItems.get(index);
            if (item.getChapter().getDetailUrl().equals(url))
                return item;
        }
        return null;
    }

    /**
     * Stores a fetched play URL on the matching active item's chapter and returns that item. An
     * empty playUrl instead marks the item STATUS_ERROR_IN_READY with code 14 and returns null. An
     * empty or unmatched url also returns null.
     */
    public ChapterDownloadListViewItem attachPlayUrl(String url, String playUrl) {
        if (StringUtils.isEmpty(url)) return null;
        ChapterDownloadListViewItem matchedItem = null;
        for (ChapterDownloadListViewItem item : activeItems) {
            String itemUrl = item.getChapter().getDetailUrl();
            if (url.equals(itemUrl)) {
                matchedItem = item;
                if (StringUtils.isEmpty(playUrl)) {
                    updateStatus(item, ChapterDownloadListViewItem.STATUS_ERROR_IN_READY, 14);
                    matchedItem = null;
                    break;
                }
                Chapter chapter = item.getChapter();
                chapter.setOnlinePlayUrl(playUrl);
                break;
            }
        }
        return matchedItem;
    }

    @Override
    public void onDecodeProgress(int taskId, int total, int done, Object extra) {
        // The item travels in the task extra under "download_item", which startDownload puts
        // there.
        dispatchProgress(DownloadTask.extractItem(extra, "download_item", null),
                total, done);
    }

    @Override
    public void onDecodeError(int taskId, int error, String message, Object extra) {
        // An error leaves the status at STATUS_DOWNLOADING with code STATE_ERROR. Error
        // ERROR_STORAGE_FULL also shows the storage-full toast.
        updateStatus(DownloadTask.extractItem(extra, "download_item", null),
                ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_ERROR);
        if (DecodeManager.ERROR_STORAGE_FULL == error) {
            ToastUtil.showLong("手机存储空间不足，请清理存储卡后再试~");
        }
    }

    @Override
    public void onDecodeStarted(int taskId, Object extra) {
        // The status is persisted only if the item was not already STATUS_DOWNLOADING; listeners
        // hear STATE_RUNNING either way.
        updateStatus(DownloadTask.extractItem(extra, "download_item", null),
                ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_RUNNING);
    }

    @Override
    public void onDecodeFinished(int taskId, Object url, Object extra) {
        ChapterDownloadListViewItem item = DownloadTask.extractItem(extra,
                "download_item", null);
        // Order matters: the item leaves the active list and joins its book before listeners see
        // STATUS_DOWNLOADED (code STATE_DONE).
        activeItems.remove(item);
        // Unlike the restore path, this completion notifies the client with 210 or 211.
        addToBook(item, true);
        ToastUtil
                .showLong(item.getBookName()
                        + "|"
                        + item.getChapter().getName()
                        + "已下载完成，可以在“下载管理->已下载”查看");
        updateStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADED, DownloadTask.STATE_DONE);
    }

    @Override
    public int getModuleId() {
        // Each task gets this id in startDownload.
        return AppConstants.Modules.Ids.download;
    }

    /**
     * Only the grouping changes; the book's items stay in allItems and keep their saved rows.
     */
    public void removeBook(Book book) {
        books.remove(book);
    }

    public void addListener(DownloadListener l) {
        listeners.add(l);
    }

    public void removeListener(DownloadListener l) {
        listeners.remove(l);
    }

    /**
     * Needs the SD card; without it, a toast is shown and nothing changes. A null item passes the
     * card check and does nothing else.
     */
    public void startDownload(ChapterDownloadListViewItem item) {
        if (!StorageInfo.getInstance(MyApplication.getInstance()).sdcardAvailable) {
            ToastUtil.show("下载功能需要存储卡支持，请先插入存储卡~");
            return;
        }
        if (item != null) {
            // An item whose URL is already active is not listed twice, but its task is still
            // refreshed and restarted below.
            if (!isActiveUrl(item.getChapter().getDetailUrl())) {
                activeItems.add(item);
                allItems.add(item);
            }
            Chapter chapter = item.getChapter();
            DownloadTask task = item.getDownloadTask();
            // An existing task is reused, such as one the constructor restored for a suspended
            // item. retryDownload clears it so a fresh DownloadTask(1) is made here.
            if (task == null) {
                task = new DownloadTask(1);
                item.setDownloadTask(task);
            }
            // These fields are reset on every start, so an earlier pause flag is cleared before
            // enqueueing.
            task.localPath = item.getLocalPath();
            task.paused = false;
            task.itemId = item.getId();
            task.notifyEnabled = true;
            task.moduleId = getModuleId();
            if (item.getChapter() != null) {
                task.putExtra(DecodeTask.URL_KEY, item.getChapter().getDetailUrl());
            }
            task.putExtra("download_item", item);
            // With a known play URL, the task is queued at once with code STATE_QUEUED.
            if (StringUtils.isNotEmpty(chapter.getOnlinePlayUrl())) {
                task.urlHash = chapter.getOnlinePlayUrl().hashCode();
                task.playUrl = chapter.getOnlinePlayUrl();
                updateStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_QUEUED);
                DecodeManager.getInstance(MyApplication.getInstance()).enqueue(task);
            } else {
                // 先请求章节的播放地址，拿到后再开始下载
                updateStatus(item, ChapterDownloadListViewItem.STATUS_READY, 14);
                // The spider group receives what 106 and a pair of the chapter detail URL and the
                // chapterDownloadUrlMethod API method.
                EventBus.getInstance().sendTask(
                        AppConstants.TaskGroups.TaskNames.spider, null, 17, 1, 106,
                        new Object[]{
                                chapter.getDetailUrl(),
                                AppConstants.ApiConstants.ApiMethods.chapterDownloadUrlMethod
                        });
            }
        }
    }

    /**
     * The chapter must not be null; the item id is HashUtil.hash of its detail URL.
     */
    public void enqueueChapter(String bookName, String bookUrl, Chapter chapter) {
        ChapterDownloadListViewItem item = new ChapterDownloadListViewItem();
        item.setBookName(bookName);
        item.setBookUrl(bookUrl);
        item.setChapter(chapter);
        item.setId(HashUtil.hash(chapter.getDetailUrl()));
        startDownload(item);
    }

    /**
     * Dropping the task makes startDownload build a new one instead of resuming the old state.
     */
    public void retryDownload(ChapterDownloadListViewItem item) {
        if (item != null) {
            item.setDownloadTask(null);
        }
        startDownload(item);
    }

    /**
     * Cancels the task, deletes the saved row and forgets the item in both lists; any book that
     * holds its chapter keeps it.
     */
    public void cancelDownload(ChapterDownloadListViewItem item) {
        if (item != null) {
            DecodeManager.getInstance(MyApplication.getInstance()).cancel(item.getDownloadTask());
            item.unPersist();
            activeItems.remove(item);
            allItems.remove(item);
        }
    }

    /**
     * Removes the first item in allItems with this chapter URL, along with its saved row, and
     * returns true. activeItems and books are not touched.
     */
    public boolean removeItem(String url) {
        if (url != null) {
            Iterator<ChapterDownloadListViewItem> itr = allItems.iterator();
            while (itr.hasNext()) {
                ChapterDownloadListViewItem item = itr.next();
                Chapter chapter = item.getChapter();
                if (chapter != null) {
                    if (url.equals(chapter.getDetailUrl())) {
                        item.unPersist();
                        itr.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<ChapterDownloadListViewItem> getActiveItems() {
        return activeItems;
    }

    /**
     * The status stays STATUS_DOWNLOADING; code STATE_PAUSED marks the pause.
     */
    public void pauseDownload(ChapterDownloadListViewItem item) {
        if (item != null) {
            DecodeManager.getInstance(MyApplication.getInstance()).pause(item.getDownloadTask());
            updateStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_PAUSED);
        }
    }

    /**
     * Returned live, so changes through it affect the manager.
     */
    public List<Book> getBooks() {
        return books;
    }

}
