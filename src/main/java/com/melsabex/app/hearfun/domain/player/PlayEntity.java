/*
 * Holds the book and chapter that are playing now, plus a long time value, and moves it between
 * Android components as a Parcelable, saves it as JSON through DataService, or deletes it again.
 * Gson from GsonProvider serializes only @Expose fields, so the four fields declared here go into
 * the saved JSON. The chapter accessors delegate to curChapter and do nothing, or return a
 * fallback, when it is null. persist and unPersist both key the record by
 * IdUtil.toId(curBookName), so the book name must be set, and left unchanged, before either is
 * called.
 */
package com.melsabex.app.hearfun.domain.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.viewitem.BaseViewItem;
import com.melsabex.assistant.exception.AssistantException;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import org.ixrotor.common.util.IdUtil;

/**
 * 当前在播放的书籍及对应的章节信息
 *
 */
public class PlayEntity extends BaseViewItem implements Parcelable,NotConfuseInterface {
	/**
	 * Map keys for the record that persist hands to DataService.
	 */
	public static String ID = "id";
	public static String DATA = "data";

	@Expose
	private String curBookName;
	@Expose
	private String curBookDestailUri;
	@Expose
	private Chapter curChapter;//当前播放章节
	@Expose
	private long curTime;

	/**
	 * Only the chapter is set here; book name, detail URI and time stay null or 0 until their
	 * setters run.
	 */
	public static PlayEntity createPlayEntity(Chapter chapter) {
		PlayEntity playEntity = new PlayEntity();
		playEntity.setCurChapter(chapter);
		return playEntity;
	}

	public PlayEntity () {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
	 * mirrored in the other, or fields get each other's values.
	 */
	private PlayEntity (Parcel parcel) {
		curBookName = parcel.readString();
		curBookDestailUri = parcel.readString();
		curChapter = parcel.readParcelable(Chapter.class.getClassLoader());
		curTime = parcel.readLong();
	}
	
	//替换章节信息
	public void copyChapterInformation(Chapter chapter) {
		// Only the name and detail URL are copied into the current chapter. A null argument, or no
		// current chapter, leaves it unchanged.
		if (chapter != null && curChapter != null) {
			curChapter.setName(chapter.getName());
			curChapter.setDetailUrl(chapter.getDetailUrl());
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurBookDetailUri() {
		return curBookDestailUri;
	}

	public String getCurBookName() {
		return curBookName;
	}

	public Chapter getCurChapter() {
		return curChapter;
	}

	/**
	 * Yields -1 when no chapter is set.
	 */
	public int getCurChapterIndex() {
		if (curChapter != null) {
			return curChapter.getIndex();
		}
		return -1;
	}

	/**
	 * Both play URL getters return an empty string, not null, when no chapter is set.
	 */
	public String getCurPlayUrlLocal() {
		if (curChapter != null) {
			return curChapter.getLocalPlayUrl();
		}
		return "";
	}

	public String getCurPlayUrlOnline() {
		if (curChapter != null) {
			return curChapter.getOnlinePlayUrl();
		}
		return "";
	}

	public long getCurTime() {
		return curTime;
	}

	/**
	 * Saves this entity as JSON under the id of curBookName. An AssistantException is swallowed and
	 * reported as false.
	 */
	public boolean persist() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, IdUtil.toId(curBookName));
		map.put(DATA, GsonProvider.getInstance().getGson().toJson(this));
		try {
			DataService.getInstance().insert("listen_history.insert", map);
			return true;
		} catch (AssistantException e) {
			if (AppLog.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setCurBookDetailUri(String uri) {
		curBookDestailUri = uri;
	}

	public void setCurBookName(String name) {
		curBookName = name;
	}

	public void setCurChapter(Chapter chapter) {
		curChapter = chapter;
	}

	
	/**
	 * Changes the index on the stored Chapter object itself, the same reference given to
	 * setCurChapter, so any other holder of that chapter sees the new index too.
	 */
	@Deprecated
	public void setCurChapterIndex(int curChapterIndex) {
		if (curChapter != null) {
			curChapter.setIndex(curChapterIndex);
		}
	}

	public void setCurPlayUrlLocal(String url) {
		if (curChapter != null) {
			curChapter.setLocalPlayUrl(url);
		}
	}

	public void setCurPlayUrlOnline(String url) {
		if (curChapter != null) {
			curChapter.setOnlinePlayUrl(url);
		}
	}

	public void setCurTime(long time) {
		curTime = time;
	}

	/**
	 * Removes the record persist wrote, found by the same id; returns false only when DataService
	 * throws an AssistantException.
	 */
	public boolean unPersist() {
		String id = IdUtil.toId(curBookName);
		try {
			DataService.getInstance().delete("listen_history.deleteById", id);
			return true;
		} catch (AssistantException e) {
			if (AppLog.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(curBookName);
		dest.writeString(curBookDestailUri);
		dest.writeParcelable(curChapter, flags);
		dest.writeLong(curTime);
	}
	
	/**
	 * Required by Parcelable; delegates to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<PlayEntity> CREATOR = new Parcelable.Creator<PlayEntity>() {

		@Override
		public PlayEntity createFromParcel(Parcel source) {
			return new PlayEntity(source);
		}

		@Override
		public PlayEntity[] newArray(int size) {
			return new PlayEntity[size];
		}

	};

}
