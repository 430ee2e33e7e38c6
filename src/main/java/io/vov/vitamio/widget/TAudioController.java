/*
 * Drives an audio player's on-screen controls: a play/pause view, a progress view, time labels and
 * an info label, all supplied by subclasses through the abstract getters. Playback state is read
 * from the MediaPlayerControl given to setMediaPlayer. A handler loop started by startObserve
 * samples position and duration about once a second, repaints the views and refreshes play status
 * until stopObserve or a drag ends it. onCompletion tells an early stop from a real end by
 * comparing the last sampled position with the duration, and seeks back in growing steps before
 * giving up.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

import java.lang.ref.WeakReference;

public abstract class TAudioController implements MediaControllerInterface{
	protected Context mContext;
	protected MediaPlayerControl mPlayer;

	/**
	 * Last values sampled by setProgress; onCompletion and the seek listener read them, so they
	 * only stay current while the refresh loop runs.
	 */
	private long mCurPosition,mDuration;
	private boolean mDragging;
	private boolean mInstantSeeking;
	private boolean mEnable;


	private static final int SHOW_PROGRESS = 2;

	private AudioManager mAM;
	private String mPlayInfo;//播放器信息

	private TAudioControllerEventCallBack mEventListener;
	
	/**
	 * Guards startObserve and stopObserve so at most one chain of SHOW_PROGRESS messages is queued
	 * at a time.
	 */
	private boolean observeStarted; // 定时刷新ui 是否开始
	private boolean isComplete;

	/**
	 * Starts at 1000 ms and grows by 2000 ms each time an early stop repeats within 3000 ms of the
	 * recorded error position.
	 */
	private int mBackGap; // 错误课时的回退时间间隔
	private long mLastErrorProgress; // 上次错误拨放位置

    protected String mCurPlayBookDetailUrl;

	private MyHandler mHandler;

	/**
	 * Holds the controller weakly, so queued messages do not keep it alive; a cleared reference
	 * ends the loop.
	 */
	static class MyHandler extends Handler {
    	WeakReference<TAudioController> outerRef;

    	public MyHandler(TAudioController controller){
    		outerRef = new WeakReference<TAudioController>(controller);
    	}

		@Override
		public void handleMessage(Message msg) {
			
			if(outerRef == null || outerRef.get() == null){
				return;
			}
			
			TAudioController controller = outerRef.get();
			switch (msg.what) {
			case SHOW_PROGRESS:
				long pos = controller.setProgress();
				controller.isComplete = false;
				if (!controller.mDragging) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next tick to the next whole second of playback: at pos 3250 the
					// delay is 750 ms. While dragging, no tick is re-posted and
					// onStopTrackingTouch restarts the loop.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					controller.updatePlayStatus();
				}
				break;
			}
		}
    }

	/**
	 * The handler must exist before initView, and setViewProperty runs after it so the getters
	 * return the subclass views.
	 */
	public TAudioController(Context context) {
		this.mContext = context;
		this.mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		this.mHandler = new MyHandler(this);
		this.initValue();
		this.initView();
		this.setViewProperty();
	}

	public void setEventListener(TAudioControllerEventCallBack eventListener) {
		this.mEventListener = eventListener;
	}
	
	public void setCurPlayBookDetailUrl(String url){
		this.mCurPlayBookDetailUrl = url;
	}

	private void initValue() {
		this.mEnable = true;
		this.observeStarted = false;
		this.isComplete = false;

		this.mBackGap = 1000;
		this.mLastErrorProgress = 0;
	}

	abstract public void initView();
	abstract public View getPlayControllView();
	abstract public View getPlayView();
	abstract public void updatePlayStatus(boolean isPlaying);
	abstract public TextView getPlayInfoTv();
	abstract public TextView getTotalTimeTv();
	abstract public TextView getCurrentTimeTv();

	/**
	 * Resumes playback after seeking, so a seek from onCompletion continues playing.
	 */
	private void seekTo(long pos) {
		if (mPlayer == null) {
            return;
        }
		mPlayer.seekTo(pos);
		mPlayer.start();
	}

    /**
     * Fills two scales: the SeekBar's own max and a 0..1000 value for updateProgress. With
     * position 30000, duration 120000 and max 100, the bar gets 25 and updateProgress gets 250.
     * Returns 0 when there is no player or while dragging.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (getProgressView() != null) {
            if (getProgressView() instanceof SeekBar) {
                SeekBar progressBar = (SeekBar) getProgressView();
                int pos = 0;
                if (duration > 0) {
                    // Multiplies before dividing, in long, so short positions do not truncate to
                    // 0.
                    pos = (int) (position * progressBar.getMax() / duration);
                }
                Log.println("progress="+pos);
                progressBar.setProgress(pos);
                progressBar.setSecondaryProgress(mPlayer.getBufferPercentage() * progressBar.getMax() / 100);
            }
            int percent = mPlayer.getBufferPercentage();
            int pos = duration > 0 ? (int) (1000 * position / duration) : 0;
            updateProgress(pos, percent);
        }
        mCurPosition = position;
        mDuration = duration;
        if (getTotalTimeTv() != null)
            getTotalTimeTv().setText(StringUtils.generateTime(mDuration));
        if (getCurrentTimeTv() != null)
            getCurrentTimeTv().setText(StringUtils.generateTime(position));
        return position;
    }

    protected abstract View getProgressView();
    
	protected abstract void updateProgress(int pos, int percent);

	private void setViewProperty() {
		View playControllView = getPlayControllView();
		if (playControllView != null) {
			playControllView.setOnClickListener(this.mPlayBtnListener);
		}
		View seekBar = this.getProgressView();
		if (seekBar != null) {
			if (seekBar instanceof SeekBar) {
                ((SeekBar) seekBar).setOnSeekBarChangeListener(mSeekListener);
            }
		}
	}

	private View.OnClickListener mPlayBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mEnable) {
				doPauseResume();
			}
		}
	};

	/**
	 * Posts the first tick at once; later ticks are re-posted by the handler itself.
	 */
	private void startObserve() {
		if (this.observeStarted) {
            return;
        }
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
        observeStarted = true;
	}

	private void stopObserve() {
		if (!this.observeStarted) {
            return;
        }
		mHandler.removeMessages(SHOW_PROGRESS);
        observeStarted = false;
	}

	/**
	 * After a real end, resuming goes through repeat so playback restarts from 0 rather than from
	 * the end.
	 */
	public void doPauseResume() {
		if(mPlayer == null){
			return ;
		}
		if (mPlayer.isPlaying()) {
            mPlayer.pause();
            stopObserve();
        } else {
            if(isComplete) {
                repeat();
            } else {
                mPlayer.start();
                startObserve();
            }
        }
		updatePlayStatus();
	}
	
	public void doPause() {
		if(mPlayer == null){
			return ;
		}
		if (!mPlayer.isPlaying()) {
			return;
		}
		mPlayer.pause();
		stopObserve();
		updatePlayStatus();
	}

	public void doResume() {
		if(mPlayer == null){
			return ;
		}
		if (mPlayer.isPlaying()) {
			return;
		}
		if(isComplete) {
            repeat();
        } else {
            mPlayer.start();
            startObserve();
        }
		updatePlayStatus();
	}
	
	public void updatePlayStatus() {
		if(mPlayer == null){
			return ;
		}
		updatePlayStatus(mPlayer.isPlaying());
	}

	/**
	 * Only halts the refresh loop and repaints the button; the player itself is not paused here.
	 */
	public void stop() {
		stopObserve();
		updatePlayStatus();
	}

	protected void onEvent(int event, Object... data) {
		if (mEventListener != null) {
            mEventListener.onEventHanppend(event, data);
        }
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePlayStatus();
	}

	@Override
	public void onError(MediaPlayer mp, int what, int extra) {
		setPlayInfo(mPlayInfo, "(请点击章节重新播放)");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percent 0 to 99 shows the percentage, a negative value shows a generic buffering note,
		// and 100 or more leaves an empty suffix so only the label is shown.
		String bufferingStr = "";
		if (percent >= 0 && percent < 100) {
            bufferingStr = "(正在缓冲" + percent + "%)";
        } else if (percent < 0) {
            bufferingStr = "(正在缓冲)";
        }

		setPlayInfo(this.mPlayInfo, bufferingStr);
	}

	@Override
	public void onReady() {
		updatePlayStatus();
		startObserve();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// A gap of more than 5000 ms is treated as an early stop. With a stop at 60000: the gap
		// resets to 1000, the error position becomes 60000, and playback seeks to 59000. Further
		// stops within 3000 ms of 60000 raise the gap to 3000, 5000, 7000 and 9000. At 11000 the
		// gap exceeds 10000, so the track is marked complete.
		if(Math.abs(mCurPosition - mDuration) > 5000){
			Log.println("error happened progress="+mCurPosition);
			if(Math.abs(mCurPosition - mLastErrorProgress) <= 3000){
				mBackGap += 2000;
			}else{
				mBackGap = 1000;
				mLastErrorProgress = mCurPosition;
			}

			if(mBackGap <= 10000){
				mCurPosition = Math.max(mCurPosition - mBackGap, 0);
				seekTo(mCurPosition);
			}else{
				mLastErrorProgress = 0;
				stop();
				this.isComplete = true;
			}
		}else{
			mLastErrorProgress = 0;
			stop();
			this.isComplete = true;
		}
		updatePlayStatus();
	}

	public boolean isProgressComplete() {
		return this.isComplete;
	}

	/**
	 * Clears the back-off state so a fresh play is not penalised by earlier early stops.
	 */
	public void repeat() {
		mBackGap = 1000;
		mLastErrorProgress = 0;
		this.isComplete = false;
		seekTo(0);
		startObserve();
	}

	/**
	 * A null label keeps the previous label, so callers can change only the state suffix. Text
	 * that is blank after trimming leaves the view as it was.
	 */
	public void setPlayInfo(String label, String stateStr) {
		StringBuilder builder = new StringBuilder();
		if(label != null){
			mPlayInfo = label;
		}
		if(mPlayInfo != null){
			builder.append(mPlayInfo);
		}
		if (stateStr != null) {
			builder.append(stateStr);
        }
		String text = builder.toString();
		if (getPlayInfoTv() != null && text.trim().length() > 0) {
			getPlayInfoTv().setText(text);
		}
	}

	public interface TAudioControllerEventCallBack {
		public void onEventHanppend(int event, Object... data);
	}

	/**
	 * mEnable gates the play button's click handler; the progress view is enabled or disabled
	 * directly.
	 */
	public void setEnabled(boolean enabled) {
		mEnable = enabled;
		View seekBar = this.getProgressView();
		if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
		getPlayControllView();
	}

	public void setParentView(ViewGroup parent) {
		View playView = this.getPlayView();
		if (parent != null && playView != null) {
			ViewParent viewParent = playView.getParent();
			// A View can have only one parent, and addView throws if playView is still attached
			// elsewhere.
			if (viewParent != null) {
				if(viewParent instanceof ViewGroup){
					((ViewGroup) viewParent).removeView(playView); // 先解除与原parent的引用，再重新赋值
				}
			}
			parent.addView(playView);
		}
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// Stops the refresh loop so ticks do not overwrite the thumb while it is dragged; with
		// instant seeking, music is muted while scrubbing.
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			stopObserve();
			if (mInstantSeeking) {
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				return;
			}

			// Treats progress as per-mille of the duration: a duration of 120000 and progress 250
			// give 30000.
			long newposition = mDuration * progress / 1000;
			String time = StringUtils.generateTime(newposition);
			if (mInstantSeeking) {
				mPlayer.seekTo(newposition);
			}
			if (getCurrentTimeTv() != null) {
                getCurrentTimeTv().setText(time);
            }
		}

		public void onStopTrackingTouch(SeekBar bar) {
			int progress = bar.getProgress();
			// Without instant seeking, the player seeks only once, on release.
			if (!mInstantSeeking) {
                mPlayer.seekTo(mDuration * progress / 1000);
            }
			// Drops any queued tick before posting a new one, so the restarted loop runs as a
			// single chain, marked started so stopObserve can end it. The first refresh comes 1 s
			// after release.
			mHandler.removeMessages(SHOW_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
			observeStarted = true;
		}
	};

}
