/*
 * Audio playback bar that binds a player to a seek bar, time labels, a play/pause button and a
 * buffering label. setParentView inflates the "mediacontroller" layout into the parent, and
 * setMediaPlayer binds the player; play/pause and completion handling assume both have run. While
 * playing, a SHOW_PROGRESS message loop refreshes the bar once per second of position and stops
 * while the user drags. The bar runs from 0 to 1000 and is mapped onto the duration in both
 * directions. onCompletion treats an end more than 3 units short of the bar's end as premature,
 * steps back by a growing gap and restarts.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

public class AudioController implements MediaControllerInterface {

    /**
     * Handler message code for the progress refresh loop.
     */
    private static final int SHOW_PROGRESS = 2;

    /**
     * True while the user holds the thumb; it stops the loop and makes setProgress return 0
     * without touching the views.
     */
    private boolean mDragging;

    /**
     * When true, the player seeks on every move of the thumb and the music stream is muted during
     * the drag; otherwise there is one seek on release.
     */
    private boolean mInstantSeeking = false;
    /**
     * Guards onReady so the loop starts only once until stop clears it.
     */
    private boolean isStart;
    /**
     * Set by onCompletion on a real end; cleared by each progress tick, onReady and repeat.
     */
    private boolean isComplete;
    /**
     * Units of the 0..1000 bar to step back when resuming after a premature or finished end.
     */
    private int mBackGap = 1;
    /**
     * Bar value of the last premature end; a new end within 3 units of it grows mBackGap instead
     * of resetting it.
     */
    private int mLastErrorProgress = 0;

    /**
     * Last duration read by setProgress; it stays 0 until the first tick, so a drag before then
     * maps to position 0.
     */
    private long mDuration;
    private String mTitle;
    private AudioManager mAM;
    private Context mContext;
    private MediaPlayerControl mPlayer;

    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime, mFileName;
    private TextView mMediaBufferingIndicator;

    private OutlineTextView mInfoView;
    private View mRoot;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    pos = setProgress();
                    isComplete=false;
                    if (!mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next tick up with the next whole second of position:
                        // at 4300 ms the delay is 700. When dragging, no tick is scheduled, and
                        // seekTo restarts the loop.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    public AudioController(Context context) {
        initController(context);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            stopObserve();
        } else {
            if(isComplete){
                // After completion, playback resumes mBackGap units before the bar, and the gap
                // grows with each press. Example: bar 600 and gap 1 give a gap of 2 and a resume
                // point of 598. At 999 or at the end, 1000, the track restarts from 0.
                if(mProgress.getProgress()<mProgress.getMax()-1){
                    mBackGap++;
                    int back=Math.max(mProgress.getProgress(),1)-mBackGap;
                    mProgress.setProgress(back);
                    // seekTo also schedules SHOW_PROGRESS, so this branch restarts the loop
                    // without calling startObserve.
                    seekTo(mProgress.getProgress());
                    mPlayer.start();
                }else{
                    repeat();
                }
            }else{
                mPlayer.start();
                startObserve();
            }
           
        }
        updatePausePlay();
    }

    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    private void initControllerView(View v) {
        // Views are found by resource name in the host package; any that are missing stay null,
        // and later code mostly checks for that.
        mPauseButton = v.findViewById(
                mContext.getResources().getIdentifier("mediacontroller_play_pause", "id", mContext.getPackageName()));
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mProgress = v.findViewById(
                mContext.getResources().getIdentifier("mediacontroller_seekbar", "id", mContext.getPackageName()));
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                mProgress.setOnSeekBarChangeListener(mSeekListener);
            }
            // With a max of 1000, bar values are per-mille of the duration.
            mProgress.setMax(1000);
        }

        mEndTime = v.findViewById(
                mContext.getResources().getIdentifier("mediacontroller_time_total", "id", mContext.getPackageName()));
        mCurrentTime = v.findViewById(
                mContext.getResources().getIdentifier("mediacontroller_time_current", "id", mContext.getPackageName()));
        mFileName = v.findViewById(
                mContext.getResources().getIdentifier("mediacontroller_file_name", "id", mContext.getPackageName()));
        mMediaBufferingIndicator = v.findViewById(mContext.getResources().getIdentifier("mediabufferingindicator", "id", mContext.getPackageName()));
        if (mFileName != null) mFileName.setText(mTitle);
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking)
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            // Example: duration 200000 and progress 250 give 50000.
            long newposition = (mDuration * progress) / 1000;
            String time = StringUtils.generateTime(newposition);
            if (mInstantSeeking)
                mPlayer.seekTo(newposition);
            if (mInfoView != null)
                mInfoView.setText(time);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Releasing the thumb does the final seek and restarts the loop.
            seekTo(bar.getProgress());
        }
    };

    /**
     * In non-instant mode this is the only seek, since onProgressChanged already moved the player
     * in instant mode. It always unmutes the stream, clears dragging and resumes the loop after
     * one second.
     */
    private void seekTo(int progress) {
        if (!mInstantSeeking)
            mPlayer.seekTo((mDuration * progress) / 1000);
        if (mInfoView != null) {
            mInfoView.setText("");
            mInfoView.setVisibility(View.GONE);
        }
        // Removing any pending tick first keeps a single loop running.
        mHandler.removeMessages(SHOW_PROGRESS);
        mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
        mDragging = false;
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    private long setProgress() {
        if (mPlayer == null || mDragging)
            return 0;
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // Example: position 45000 of 180000 gives 250; a duration of 0 or less skips this
                // and avoids dividing by zero.
                long pos = 1000 * position / duration;
                System.out.println("progress="+pos);
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage of 0..100 is scaled by 10 to fit the bar.
            mProgress.setSecondaryProgress(percent * 10);
        }

        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        // The handler uses this position to align its next tick.
        return position;
    }

    private void startObserve() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void stopObserve() {
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    private void updatePausePlay() {
        // Does nothing until setParentView has inflated a layout that has the button.
        if (mRoot == null || mPauseButton == null)
            return;
        if (mPlayer.isPlaying())
            mPauseButton.setImageResource(mContext
                    .getResources().getIdentifier("mediacontroller_pause", "drawable", mContext.getPackageName()));
        else
            mPauseButton.setImageResource(mContext
                    .getResources().getIdentifier("mediacontroller_play", "drawable", mContext.getPackageName()));
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Acts only on the first press of a key, not on auto-repeats; any handled key returns
        // true.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            if (mPauseButton != null)
                mPauseButton.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // The stop key only pauses, and only when playing.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
            }
            return true;
        } else {
            return false;
        }
    }

    public View getMediaBufferingIndicator() {
        return mMediaBufferingIndicator;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isComplete() {
        return isComplete;
    }

    protected View makeControllerView(ViewGroup root) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(
                mContext.getResources().getIdentifier("mediacontroller", "layout", mContext.getPackageName()), root);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mMediaBufferingIndicator != null) {
            // 0–99 shows the percentage, 100 or more hides the label, and a negative value shows
            // the label without a number.
            if (percent >= 0 && percent < 100) {
                mMediaBufferingIndicator.setVisibility(View.VISIBLE);
                mMediaBufferingIndicator.setText("(正在缓冲..." + percent + "%)");
            } else if (percent >= 0) {
                mMediaBufferingIndicator.setVisibility(View.GONE);
            } else {
                mMediaBufferingIndicator.setVisibility(View.VISIBLE);
                mMediaBufferingIndicator.setText("(正在缓冲...)");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int progress = mProgress.getProgress();
        // Within 3 units of the max counts as a real end: 998 is real, 900 is premature.
        if ((Math.abs(progress - mProgress.getMax())) > 3) {
            Log.println("error happened progress=" + progress);
            // Example: an end at 900 with gap 1 gives 899. If playback ends again at 899, that is
            // within 3 of 900, so the gap becomes 2 and it resumes at 897. An end far from the
            // last one resets the gap to 1.
            if ((Math.abs(progress - mLastErrorProgress)) > 3) {
                mBackGap = 1;
                mLastErrorProgress = progress;
            } else {
                mBackGap++;
            }
            int back = Math.max(mProgress.getProgress(), 1) - mBackGap;
            mProgress.setProgress(back);
            seekTo(mProgress.getProgress());
            mPlayer.start();
        } else {
            // stop clears isStart, so a later onReady can start the loop again.
            stop();
            isComplete = true;
        }
        updatePausePlay();
    }

    @Override
    public void onError(MediaPlayer mp, int err, int value) {
        if (mMediaBufferingIndicator != null)
            mMediaBufferingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onReady() {
        if (isStart)
            return;

        mBackGap = 1;
        isStart = true;
        isComplete = false;
        updatePausePlay();
        startObserve();
    }

    /**
     * Restarts from the top; seekTo(0) also reschedules the progress loop.
     */
    public void repeat() {
        mBackGap = 1;
        isComplete = false;
        seekTo(0);
        mPlayer.start();
    }

    public void setEnabled(boolean enabled) {
        if (mPauseButton != null)
            mPauseButton.setEnabled(enabled);
        if (mProgress != null)
            mProgress.setEnabled(enabled);
    }

    public void setFileName(String name) {
        mTitle = name;
        if (mFileName != null)
            mFileName.setText(mTitle);
    }

    public void setInfoView(OutlineTextView v) {
        mInfoView = v;
    }

    public void setInstantSeeking(boolean seeking) {
        mInstantSeeking = seeking;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setParentView(ViewGroup parent) {
        // Existing children are removed first. With a non-null root, LayoutInflater.inflate
        // attaches the layout and returns the parent, so mRoot is the parent itself.
        parent.removeAllViews();
        mRoot = makeControllerView(parent);
        initControllerView(mRoot);
    }

    /**
     * Only ends the progress loop and clears isStart; the player is not paused here.
     */
    public void stop() {
        isStart = false;
        mHandler.removeMessages(SHOW_PROGRESS);
        updatePausePlay();
    }
}
