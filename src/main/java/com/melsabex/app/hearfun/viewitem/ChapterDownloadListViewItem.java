/*
 * Holds the state of one chapter download shown in a list and saves it through DataService as a
 * row of an id and a Gson JSON string of this object. Gson skips transient fields, so the live
 * DownloadTask and the inherited holder and slide view stay in memory only. getLocalPath fixes the
 * target file on its first call and isLocalFileExists checks that file on disk. persist and
 * unPersist turn a DataService failure into false instead of throwing.
 */
package com.melsabex.app.hearfun.viewitem;

import com.google.gson.annotations.Expose;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.exception.AssistantException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One chapter download. Stored as JSON in the chapter_download table under its id (the hash of
 * the chapter url); the download task and the bound holder are not stored.
 */
public class ChapterDownloadListViewItem extends BaseViewItem {

    /**
     * Values of the status field run from 1 to 4, so an item whose status was never set reads 0
     * and matches none of them.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_ERROR_IN_READY = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_DOWNLOADED = 4;

    /**
     * Keys of the map handed to the chapter_download insert statement.
     */
    private static final String ID = "id";
    public static String DATA = "data";

    @Expose
    private String id;
    @Expose
    private String bookName;
    @Expose
    private String bookUrl;
    @Expose
    private Chapter chapter;
    @Expose
    private int status;
    @Expose
    private boolean suspend;
    @Expose
    private String localPath;

    /**
     * transient keeps the live task out of the JSON that persist writes, so an item read back from
     * storage has no task until one is set.
     */
    private transient DownloadTask downloadTask;

    public ChapterDownloadListViewItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * The file the chapter downloads to. It is fixed on first use and stored with the item, so a
     * later change of the download folder does not lose it.
     */
    public String getLocalPath() {
        // Only a null path is computed, so a path read back from storage or fixed earlier wins;
        // without a chapter there is nothing to build from and null is returned.
        if (localPath == null && chapter != null) {
            localPath = Chapter.getLocalSavePath(bookName, chapter.getName(), chapter.getDetailUrl());
        }
        return localPath;
    }

    public boolean isLocalFileExists() {
        String path = getLocalPath();
        // A null path counts as a missing file rather than reaching new File(null).
        return path != null && new File(path).exists();
    }

    public boolean persist() {
        Map<String, String> map = new HashMap<String, String>();
        // The id also goes in its own column, which deleteById uses to find the row.
        map.put(ID, id);
        // Gson reads fields, not getters, so localPath is stored only if getLocalPath has already
        // filled it.
        map.put(DATA, GsonProvider.getInstance().getGson().toJson(this));
        try {
            DataService.getInstance().insert("chapter_download.insert", map);
            return true;
        } catch (AssistantException e) {
            // A failed insert or delete is printed only when AppLog.debug is set and is reported
            // to the caller as false.
            if (AppLog.debug)
                e.printStackTrace();
        }
        return false;
    }

    public boolean unPersist() {
        try {
            DataService.getInstance().delete("chapter_download.deleteById", id);
            return true;
        } catch (AssistantException e) {
            if (AppLog.debug)
                e.printStackTrace();
        }
        return false;
    }
}
