/*
 * Chapter data with stored name, address, index and play addresses, plus transient UI flags. It
 * travels between components as a Parcelable: writeToParcel and the private Parcel constructor
 * must handle the same five fields in the same order. getLocalSavePath builds the audio file path
 * from the download directory set in SettingsStore.
 */
package com.melsabex.app.hearfun.domain.books;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.viewitem.BaseViewItem;

import org.ixrotor.common.util.HashUtil;

import java.io.File;

/**
 * A chapter of a book; its detail page URL is its identity and index its 0-based position.
 */
public class Chapter extends BaseViewItem implements Parcelable {
    /**
     * Values of state; STATE_NORMAL is the default.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;

    @Expose
    private String name;
    @Expose
    private String detailUrl;
    @Expose
    private int index;
    @Expose
    private String onlinePlayUrl;
    @Expose
    private String localPlayUrl;

    /**
     * transient, so Java serialization and Gson's default settings skip these, and writeToParcel
     * leaves them out; a chapter rebuilt from a Parcel is normal, not playing and unselected.
     */
    private transient int state = STATE_NORMAL;
    private transient boolean curPlaying;
    private transient boolean selected;

    public Chapter() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every
     * following field.
     */
    private Chapter(Parcel in) {
        name = in.readString();
        detailUrl = in.readString();
        index = in.readInt();
        onlinePlayUrl = in.readString();
        localPlayUrl = in.readString();
    }

    /**
     * Where a chapter's audio is saved: download dir (the one chosen in the settings) / book name /
     * chapter name + URL hash.
     */
    public static String getLocalSavePath(String bookName, String chapterName, String chapterDetailUrl) {
        // The settings value overrides the default directory; a separator is added only when
        // missing, so "d" and "d/" both give d/Book/Chapter_<hash>.
        String dir = SettingsStore.getString(BundleKeys.Dirs.downloadDirKey, AppConstants.Paths.downloadDir);
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        // The hash of the detail URL keeps chapters with the same name in one book apart.
        return dir + bookName + File.separator + chapterName + "_"
                + HashUtil.hash(chapterDetailUrl);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOnlinePlayUrl() {
        return onlinePlayUrl;
    }

    public void setOnlinePlayUrl(String onlinePlayUrl) {
        this.onlinePlayUrl = onlinePlayUrl;
    }

    public String getLocalPlayUrl() {
        return localPlayUrl;
    }

    public void setLocalPlayUrl(String localPlayUrl) {
        this.localPlayUrl = localPlayUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCurPlaying() {
        return curPlaying;
    }

    public void setCurPlaying(boolean curPlaying) {
        this.curPlaying = curPlaying;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detailUrl);
        dest.writeInt(index);
        dest.writeString(onlinePlayUrl);
        dest.writeString(localPlayUrl);
    }

    /**
     * The framework finds a Parcelable's creator through this static field, which must be named
     * CREATOR.
     */
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
