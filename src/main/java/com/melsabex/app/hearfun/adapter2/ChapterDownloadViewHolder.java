/*
 * Binds a Chapter to a row with a round progress bar showing its download state. bindData hands
 * this holder to the chapter and marks the chapter that is playing. It then looks up the download
 * entry in ChapterDownloadManager by detail URL and maps the entry's status, suspension flag and
 * task state to either text or progress on the bar. updateProgress and updateState are public, so
 * the bar can be refreshed without rebinding. A tap on the download area is passed to the item
 * click listener as a long click on the progress bar.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.view.widget.progress.RoundProgressBar;
import com.mfday.but.persist.hearfun.R;

public class ChapterDownloadViewHolder extends ItemClickHelper implements View.OnClickListener{
	
	TextView titleLabel;
	RoundProgressBar progressBar;
	public ChapterDownloadViewHolder() {
	}
	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_chapter_listview;
	}

	@Override
	protected void initViews(View convertView) {
		titleLabel = itemView.findViewById(R.id.chapter_title_tv);
		progressBar = itemView.findViewById(R.id.download_pb);
		itemView.findViewById(R.id.download_layout).setOnClickListener(this);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Chapter) {
			String title = null;
			Chapter item = (Chapter)adapterItem;
			item.setViewHolder(this);
			
			if (item.isCurPlaying()) {
				title = item.getName() + "【正在播放】";
				titleLabel.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.main_color));
			}else{
				title = item.getName();
				titleLabel.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black));
			}
			titleLabel.setText(title);
			ChapterDownloadListViewItem downloadItem = ChapterDownloadManager.getInstance().findItem(item.getDetailUrl());
			// When there is no download entry, or the entry is marked downloaded but its local
			// file is gone, updateState gets -1 for status, state and progress instead of the
			// entry's own values.
			if (downloadItem == null  || 
					(ChapterDownloadListViewItem.STATUS_DOWNLOADED == downloadItem.getStatus() && !downloadItem.isLocalFileExists())) {
				updateState(-1, -1, -1);
			}else {
				updateStatus(downloadItem);
			}
			
		}
	}
	
	private void updateStatus(ChapterDownloadListViewItem item) {
		// A suspended entry shows a resume prompt: as a progress ring that keeps its progress when
		// the entry was downloading, otherwise as text only.
		if (item.isSuspend()) {
			if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == item.getStatus()) {
				DownloadTask task = item.getDownloadTask();
				progressBar.setStatusText("继续");
	            progressBar.setProgress(task == null ? 0 : task.getProgress(100));
	            progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
			}else{
				progressBar.setShowText("继续");
				progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
			}
			return;
		} 		
			
		// The value -1 means there is no task, so updateState still receives the entry's status,
		// but with -1 for state and progress.
		int state = -1;
		int progress = -1;
		DownloadTask task = item.getDownloadTask();
		if (task != null) {
			state = task.getState();
			progress = task.getProgress(100);
		}
		
		updateState(item.getStatus(), state, progress);
	}
	
	public void updateProgress(int progress) {
		// Calls made before initViews has found the bar are ignored.
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Maps an entry status onto the bar, and for downloading entries also the task state. Ready
	 * entries and running, queued or paused tasks use progress mode. Errors, finished downloads
	 * and idle rows use text mode. A downloading entry whose task state matches none of the four
	 * states checked leaves the bar unchanged.
	 */
	public void updateState(int status ,int state, int progress) {
		if (ChapterDownloadListViewItem.STATUS_READY == status) {
			progressBar.setProgress(0);
			progressBar.setStatusText(null);
			progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
			return;
		}else if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == status) {
			progressBar.setShowText("重试");
			progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
			return;
		}else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == status) {
			if (DownloadTask.STATE_RUNNING == state || DownloadTask.STATE_QUEUED == state) {
				progressBar.setProgress(progress);
				progressBar.setStatusText(null);
				progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
				return;
			}else if (DownloadTask.STATE_ERROR == state) {
				progressBar.setShowText("重试");
				progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
				return;
			}else if (DownloadTask.STATE_DONE == state) {
				progressBar.setShowText("已下载");
				progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
				return;
			}else if (DownloadTask.STATE_PAUSED == state ){
				progressBar.setStatusText("继续");
				progressBar.setProgress(progress);
                progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
                return;
			}
		}else {
			// Every status other than ready, error-in-ready and downloading ends up here; only the
			// downloaded status shows the finished text, and every other status shows the download
			// prompt.
			if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == status) {
				progressBar.setShowText("已下载");
			}else {
				progressBar.setShowText("下载");
			}
			
			progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
			return;
		}
	}
	@Override
	public void onClick(View v) {
		if(R.id.download_layout == v.getId() && getItemClickListener() != null) {
			// The tap is reported as a long click, with the progress bar as the view plus the last
			// bound item and position.
			getItemClickListener().onItemLongClick(progressBar, currentItem, position);
		}
	}

}
