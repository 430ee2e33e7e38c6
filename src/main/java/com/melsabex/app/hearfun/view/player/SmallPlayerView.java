/*
 * Builds the small round player controller on TAudioController: a play/pause button inside a
 * circular cover image with a ring progress bar. A long press on the button sets touchMoveMode,
 * and after that the shared touch listener turns finger moves into dragSmallPlayer events with
 * pixel deltas. Releasing the touch clears the mode and checks whether the last touch point lies
 * in the screen centre, which sends showBigPlayer. updatePlayStatus starts or stops the cover's
 * endless rotation together with the icon swap. initView must run before the listener, progress or
 * cover methods have views to work on.
 */
package com.melsabex.app.hearfun.view.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.support.ImageHelper;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.view.CircularView;
import com.melsabex.view.widget.progress.RoundProgressBar;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.TAudioController;

import org.ixrotor.common.util.ScreenInfo;

public class SmallPlayerView extends TAudioController {
    private CircularView circularView;
    private View playView;
    private RoundProgressBar progressBar;
    private ImageButton playControlButton;
    private ObjectAnimator rotateAnimator;
    /**
     * Set by the long-click listener and cleared on touch release; the touch listener reads it
     * both to allow dragging and as its return value.
     */
    private boolean touchMoveMode = false;
    private boolean rotating = false;
    private View.OnTouchListener touchListener;

    public SmallPlayerView(Context context) {
        super(context);
    }

    /**
     * Created once and cached, so the drag state in its fields lasts across gestures.
     */
    private View.OnTouchListener getTouchListener() {
        if (this.touchListener == null) {
            this.touchListener = new View.OnTouchListener() {
                int lastX;
                int lastY;
                int deltaX;
                int deltaY;

                public boolean onTouch(View v, MotionEvent event) {
                    AppLog.debug("inTouchMoveModle=" + SmallPlayerView.this.touchMoveMode);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.lastX = (int) event.getRawX();
                            this.lastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            SmallPlayerView.this.touchMoveMode = false;
                            // Uses the last recorded point, which was updated on the final move,
                            // rather than the point where the finger lifted.
                            SmallPlayerView.this.handleCenterTap(this.lastX, this.lastY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            this.deltaX = (int) event.getRawX() - this.lastX;
                            this.deltaY = (int) event.getRawY() - this.lastY;
                            // Drag only after a long press, or while the button is disabled
                            if (SmallPlayerView.this.touchMoveMode || !SmallPlayerView.this.playControlButton.isEnabled()) {
                                SmallPlayerView.this.onEvent(AppConstants.TypeCodes.dragSmallPlayer, this.deltaX, this.deltaY);
                                this.lastX = (int) event.getRawX();
                                this.lastY = (int) event.getRawY();
                                break;
                            }
                            // The point is updated even when not dragging, so a drag that starts
                            // mid-gesture measures its first delta from the previous move.
                            this.lastX = (int) event.getRawX();
                            this.lastY = (int) event.getRawY();
                            break;
                    }
                    // While false the touch is not consumed, so the button still gets normal click
                    // and long-click handling; once drag mode is on, the listener consumes the
                    // events.
                    return SmallPlayerView.this.touchMoveMode;
                }
            };
        }
        return this.touchListener;
    }

    // Fires an event when the touch ends within the middle third of the screen in both directions
    private void handleCenterTap(int x, int y) {
        boolean inWidthRange = false;
        int screenWidth = ScreenInfo.getInstance(MyApplication.getInstance()).width;
        int screenHeight = ScreenInfo.getInstance(MyApplication.getInstance()).height;
        // Bounds are strict: on a 1080-wide screen only x from 361 to 719 counts, and height is
        // checked the same way.
        if (x > screenWidth / 3 && x < (screenWidth * 2) / 3) {
            inWidthRange = true;
        }
        boolean inHeightRange = false;
        if (y > screenHeight / 3 && y < (screenHeight * 2) / 3) {
            inHeightRange = true;
        }
        if (inWidthRange && inHeightRange) {
            onEvent(AppConstants.TypeCodes.showBigPlayer);
        }
    }

    public void initView() {
        this.playView = LayoutInflater.from(this.mContext).inflate(R.layout.mediacontroller_small, null);
        this.circularView = (CircularView) this.playView.findViewById(R.id.root_circle_view);
        this.playControlButton = (ImageButton) this.playView.findViewById(R.id.mediacontroller_play_pause);
        this.progressBar = (RoundProgressBar) this.playView.findViewById(R.id.play_progress_bar);
        this.progressBar.setProgress(0);
        // updateProgress passes currentPosition to this bar unchanged, so it is measured against
        // this maximum of 1000; duration is not used.
        this.progressBar.setMax(1000);
        this.playControlButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                SmallPlayerView.this.touchMoveMode = true;
                return true;
            }
        });
        // The touch listener goes on the button rather than the whole view, so only touches
        // starting on the button drag or open the big player.
        this.playControlButton.setOnTouchListener(getTouchListener());
    }

    protected View getProgressView() {
        return this.progressBar;
    }

    public View getPlayControllView() {
        return this.playControlButton;
    }

    /**
     * Returns null because this compact layout has no total time, current time or title text.
     */
    public TextView getTotalTimeTv() {
        return null;
    }

    public TextView getCurrentTimeTv() {
        return null;
    }

    public TextView getPlayInfoTv() {
        return null;
    }

    public View getPlayView() {
        return this.playView;
    }

    private void setRotating(boolean isRotate) {
        if (this.rotateAnimator == null) {
            // Built on the first call: the cover image turns 0 to 360 degrees every 2000 ms,
            // repeating without end, and a null interpolator gives it a constant speed.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this.circularView.getImageView(), "rotation", new float[]{0.0f, 360.0f}).setDuration(2000L);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.RESTART);
            anim.setInterpolator(null);
            this.rotateAnimator = anim;
        }
        if (isRotate) {
            // The rotating flag keeps repeated play updates from restarting the spin; each new
            // start begins again from 0 degrees.
            if (!this.rotating) {
                this.rotating = true;
                this.rotateAnimator.start();
            }
        } else if (this.rotating) {
            this.rotating = false;
            // Cancel stops the image at whatever angle it had reached.
            this.rotateAnimator.cancel();
        }
    }

    public void updatePlayStatus(boolean isPlaying) {
        onEvent(AppConstants.TypeCodes.playStateChanged, isPlaying);
        if (this.playControlButton != null) {
            String drawableName;
            if (isPlaying) {
                setRotating(true);
                drawableName = "mediacontroller_pause";
            } else {
                setRotating(false);
                drawableName = "mediacontroller_play";
            }
            this.playControlButton.setImageResource(this.mContext.getResources().getIdentifier(drawableName, "drawable", this.mContext.getPackageName()));
        }
    }

    protected void updateProgress(int currentPosition, int duration) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(currentPosition);
        }
    }

    public void showCover(String imageUrl, String cacheDir, String cacheName) {
        if (this.circularView != null) {
            // Does nothing before initView, while circularView is still null.
            ImageHelper.display(imageUrl, this.circularView.getImageView(), cacheDir, cacheName, false);
        }
    }
}
