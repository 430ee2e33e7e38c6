/*
 * Shows one chapter-download row with a title, cover, progress bar, size text, percentage and a
 * control button. The button's label and action follow the item's status and the state of its
 * DownloadTask. bindData attaches the holder to the item and fills values straight from the task.
 * updateFromItem then overrides them, either from the suspend flag or through updateStatus.
 * updateProgress and updateStatus are public, so the row can be refreshed outside a bind. onClick
 * turns a button press into a pause, retry or start call on ChapterDownloadManager.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.config.AppConstants.TaskGroups;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.download.DownloadTask;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.FileSizeUtils;

/**
 * 章节下载列表项.
 */
public class DownloadingViewHolder extends ItemClickHelper implements
		View.OnClickListener {
	BookView bookImageView;
	TextView titleView, fileSizeView, percentView;
	ProgressBar progressBar;
	Button controlButton;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		bookImageView = itemView.findViewById(R.id.book_img_bv);
		titleView = itemView.findViewById(R.id.book_title_tv);
		fileSizeView = itemView.findViewById(R.id.download_file_size_tv);
		percentView = itemView.findViewById(R.id.download_percent_tv);
		progressBar = itemView.findViewById(R.id.download_pb);
		controlButton = itemView.findViewById(R.id.control_btn);

		// The holder listens to its own button, and onClick checks the source before acting.
		controlButton.setOnClickListener(this);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof ChapterDownloadListViewItem) {
				ChapterDownloadListViewItem listViewItem = (ChapterDownloadListViewItem) item;
				// The item keeps a reference to the holder that is currently showing it.
				listViewItem.setViewHolder(this);
				titleView.setText(listViewItem.getBookName() + "|"
						+ listViewItem.getChapter().getName());
				DownloadTask downloadTask = listViewItem.getDownloadTask();
				if (null != downloadTask) {
					// One percentage value drives both the bar and the percent text.
					int percent = downloadTask.getProgress(100);
					progressBar.setProgress(percent);
					percentView.setText(percent + "%");
					fileSizeView
							.setText(FileSizeUtils.formatSize(downloadTask.getCompletedSize())
									+ "/"
									+ FileSizeUtils.formatSize(downloadTask
											.getFileSize()));
				}
				// A missing image tag is passed to loadImage as null rather than converted to a
				// string.
				bookImageView.loadImage(
						this.getImageTag() == null ? null : this.getImageTag().toString(),
						null, listViewItem.getBookUrl(), false);
				// This runs after the direct task values above, so its status-based texts and
				// button label take precedence.
				updateFromItem(listViewItem);
			}
		}
	}

	/**
	 * 根据列表项的暂停状态和下载任务刷新进度与按钮.
	 * 
	 * @param listItem
	 */
	private void updateFromItem(ChapterDownloadListViewItem listItem) {
		// In a suspended item that is downloading, sizes come from the task, or are zero when
		// there is no task; a suspended item in any other status clears the row. A suspended item
		// always gets an enabled continue button. An item that is not suspended goes to
		// updateStatus, with -1 as the task state when the task is missing.
		int status = listItem.getStatus();
		if (listItem.isSuspend()) {
			int completedSize = 0, fileSize = 0;
			String state = "";
			if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == listItem
					.getStatus()) {
				DownloadTask downloadTask = listItem.getDownloadTask();
				if (null != downloadTask) {
					completedSize = (int) downloadTask.getCompletedSize();
					fileSize = (int) downloadTask.getFileSize();
				}
				int percent = 0;
				if (fileSize != 0) {
					// The multiplication is done in long so it cannot overflow int. For example,
					// 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
					percent = (int) (completedSize * 100L / fileSize);
				}
				state = FileSizeUtils.formatSize(completedSize) + "/"
						+ FileSizeUtils.formatSize(fileSize);
				progressBar.setProgress(percent);
				fileSizeView.setText(state);
				percentView.setText(percent + "%");
			} else {
				progressBar.setProgress(0);
				fileSizeView.setText("");
				percentView.setText("");
			}

			controlButton.setText("继续");
			controlButton.setEnabled(true);
		} else {
			DownloadTask downloadTask = listItem.getDownloadTask();
			int completedSize = 0, fileSize = 0, downloadStatus = -1;
			if (null != downloadTask) {
				downloadStatus = downloadTask.getState();
				completedSize = (int) downloadTask.getCompletedSize();
				fileSize = (int) downloadTask.getFileSize();
			}
			updateStatus(status, downloadStatus, completedSize, fileSize);
		}
	}

	/**
	 * Refreshes the bar, size text and percentage without touching the button. A zero file size
	 * shows 0% and avoids dividing by zero. For example, 256 of 1024 gives 25600 / 1024 = 25%.
	 */
	public void updateProgress(int completedSize, int fileSize) {
		int percent = 0;
		if (fileSize == 0) {
			percent = 0;
		} else {
			percent = (int) (completedSize * 100L / fileSize);
		}

		String state = FileSizeUtils.formatSize(completedSize) + "/"
				+ FileSizeUtils.formatSize(fileSize);

		progressBar.setProgress(percent);
		fileSizeView.setText(state);
		percentView.setText(percent + "%");
	}

	/**
	 * The item status is checked first, and the task state matters only while the status is
	 * downloading. Under STATUS_DOWNLOADING, a task state that matches none of the four branches
	 * leaves the views unchanged. STATUS_DOWNLOADED only posts an EventBus task and does not touch
	 * any view.
	 */
	public void updateStatus(int status, int downloadStatus, int completedSize,
			int fileSize) {
		int percent = 0;
		if (fileSize == 0) {
			percent = 0;
		} else {
			percent = (int) (completedSize * 100L / fileSize);
		}

		String state = FileSizeUtils.formatSize(completedSize) + "/"
				+ FileSizeUtils.formatSize(fileSize);
		// The button is re-enabled before each check because a recycled row may still be disabled
		// from a ready status. Only the ready branch disables it again.
		controlButton.setEnabled(true);
		if (ChapterDownloadListViewItem.STATUS_READY == status) {// 准备中...
			progressBar.setProgress(0);
			fileSizeView.setText("正在获取下载地址");
			percentView.setText("0%");
			controlButton.setEnabled(false);
		} else if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == status) {// 准备中异常...
			progressBar.setProgress(0);
			fileSizeView.setText("获取下载地址失败");
			percentView.setText("0%");
			// Only the label changes here; the button stays enabled, and onClick sends this status
			// to startDownload.
			controlButton.setText("重试");
		} else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == status) {// 下载中...
			// 下载进行中
			if (DownloadTask.STATE_RUNNING == downloadStatus
					|| DownloadTask.STATE_QUEUED == downloadStatus) {
				progressBar.setProgress(percent);
				fileSizeView.setText(state);
				percentView.setText(percent + "%");

				controlButton.setText("暂停");
			} else if (DownloadTask.STATE_ERROR == downloadStatus) { // 下载异常
				progressBar.setProgress(percent);
				fileSizeView.setText(state);
				percentView.setText(percent + "%");
				controlButton.setText("重试");
			} else if (DownloadTask.STATE_DONE == downloadStatus) { // 下载完成
				progressBar.setProgress(percent);
				fileSizeView.setText(state);
				percentView.setText(percent + "%");
				controlButton.setText("已完成");
			} else if (DownloadTask.STATE_PAUSED == downloadStatus) { // 下载暂停
				progressBar.setProgress(percent);
				fileSizeView.setText(state);
				percentView.setText(percent + "%");
				controlButton.setText("继续");
			}
		} else if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == status) {
			// 下载完成
			EventBus.getInstance().sendTask(
					TaskGroups.TaskNames.clientMessage,
					null, 17, 1,
					212);
		} else {
			// Any status not handled above shows the not-started state with a download label.
			progressBar.setProgress(0);
			fileSizeView.setText("未启动下载");
			percentView.setText("0%");
			controlButton.setText("下载");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_downloading_listview;
	}

	@Override
	public void onClick(View v) {
		if (controlButton == v) {
			if (null != currentItem) {
				ChapterDownloadListViewItem listItem = (ChapterDownloadListViewItem) currentItem;
				// A suspended item is unsuspended and then started, whatever its status.
				boolean suspend = listItem.isSuspend();
				if (suspend) {
					listItem.setSuspend(false);
				} else if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == listItem
						.getStatus()) {
					// 重试下载
				} else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING != listItem
						.getStatus()) {
					// An item that is not suspended and is neither in error-in-ready nor
					// downloading ignores the press.
					return;
				} else {
					DownloadTask downloadTask = listItem.getDownloadTask();
					// Codes 10 and 20 pause, 12 retries, 11 and a missing task fall through to
					// startDownload, and any other code does nothing.
					if (null == downloadTask) {
						// 开始下载
					} else if (DownloadTask.STATE_RUNNING == downloadTask.getState()
							|| DownloadTask.STATE_QUEUED == downloadTask.getState()) {// 下载进行中
						ChapterDownloadManager.getInstance()
								.pauseDownload(
										listItem);
						// Returning here keeps startDownload from running after a pause.
						return;
					} else if (DownloadTask.STATE_PAUSED == downloadTask.getState()) { // 下载暂停
						// 继续下载
					} else if (DownloadTask.STATE_ERROR == downloadTask.getState()) { // 下载异常
						// 重试下载
						ChapterDownloadManager.getInstance()
								.retryDownload(
										listItem);
						return;
					} else {
						return;
					}
				}

				// Reached by a resumed suspended item, an error-in-ready item, a downloading item
				// with no task, or a paused task.
				ChapterDownloadManager.getInstance().startDownload(listItem);
			}
		}
	}

}
