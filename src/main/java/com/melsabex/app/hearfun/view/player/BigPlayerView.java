/*
 * Builds the full-size player controller on TAudioController and turns its button clicks into
 * player events. initView inflates the layout, stores the child views that the getters hand to the
 * base class, and sets this class as the click listener. initView must run before
 * setCurPlayBookDetailUrl, which uses the favorite box without a null check. updatePlayStatus
 * reports the state and swaps the play/pause icon, and setCurPlayBookDetailUrl sets the favorite
 * box from FavoriteManager.
 */
package com.melsabex.app.hearfun.view.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.TAudioController;

public class BigPlayerView extends TAudioController implements View.OnClickListener {
    private View playView;
    private ImageButton playControlButton;
    private SeekBar seekBar;
    private TextView totalTimeTv;
    private TextView currentTimeTv;
    private TextView playInfoTv;
    private CheckBox storeUpCheckBox;

    public BigPlayerView(Context context) {
        super(context);
    }

    /**
     * Until this runs, every view field is null and the getters return null.
     */
    public void initView() {
        playView = LayoutInflater.from(this.mContext).inflate(R.layout.mediacontroller_big, null);
        this.playControlButton = (ImageButton) this.playView.findViewById(R.id.mediacontroller_play_pause);
        this.seekBar = (SeekBar) this.playView.findViewById(R.id.mediacontroller_seekbar);
        this.totalTimeTv = (TextView) this.playView.findViewById(R.id.mediacontroller_time_total);
        this.currentTimeTv = (TextView) this.playView.findViewById(R.id.mediacontroller_time_current);
        this.playInfoTv = (TextView) this.playView.findViewById(R.id.mediacontroller_file_name);
        this.storeUpCheckBox = (CheckBox) this.playView.findViewById(R.id.store_up_cb);
        this.playView.findViewById(R.id.exit_btn).setOnClickListener(this);
        this.playView.findViewById(R.id.dismiss_btn).setOnClickListener(this);
        this.playView.findViewById(R.id.schedule_btn).setOnClickListener(this);
        this.playView.findViewById(R.id.mediacontroller_play_next).setOnClickListener(this);
        this.playView.findViewById(R.id.mediacontroller_play_last).setOnClickListener(this);
        this.playView.findViewById(R.id.mediacontroller_file_name).setOnClickListener(this);
        this.storeUpCheckBox.setOnClickListener(this);
    }

    protected View getProgressView() {
        return this.seekBar;
    }

    public View getPlayControllView() {
        return this.playControlButton;
    }

    public TextView getTotalTimeTv() {
        return this.totalTimeTv;
    }

    public TextView getCurrentTimeTv() {
        return this.currentTimeTv;
    }

    public TextView getPlayInfoTv() {
        return this.playInfoTv;
    }

    public View getPlayView() {
        return this.playView;
    }

    /**
     * Intentionally empty; this controller exposes its progress only through the seek bar returned
     * by getProgressView.
     */
    protected void updateProgress(int currentPosition, int duration) {
    }

    public void onClick(View v) {
        // Each branch either sets an event code or returns early, so onEvent never runs with this
        // 0.
        int event = 0;
        int id = v.getId();
        if (R.id.dismiss_btn == id) {
            event = AppConstants.TypeCodes.showSmallPlayer;
        } else if (R.id.exit_btn == id) {
            // Exit pauses playback directly and sends no event, as does the schedule button below.
            PlayControl.pausePlayback();
            return;
        } else if (R.id.schedule_btn == id) {
            ScheduledTaskActivity.start(this.mContext);
            return;
        } else if (R.id.mediacontroller_play_next == id) {
            event = AppConstants.TypeCodes.playNext;
        } else if (R.id.mediacontroller_play_last == id) {
            event = AppConstants.TypeCodes.playPrevious;
        } else if (R.id.mediacontroller_file_name == id) {
            event = AppConstants.TypeCodes.openBookDetail;
        } else if (R.id.store_up_cb == id) {
            // A CheckBox toggles before its click listener runs, so isChecked already holds the
            // new state. Checked sends addFavorite and unchecked sends removeFavorite.
            event = this.storeUpCheckBox.isChecked() ? AppConstants.TypeCodes.addFavorite : AppConstants.TypeCodes.removeFavorite;
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        onEvent(event);
    }

    public void setCurPlayBookDetailUrl(String url) {
        super.setCurPlayBookDetailUrl(url);
        // setChecked does not invoke the click listener, so syncing the box with the stored
        // favorite state sends no addFavorite or removeFavorite event.
        this.storeUpCheckBox.setChecked(FavoriteManager.getInstance().isFavorite(url));
    }

    public void updatePlayStatus(boolean isPlaying) {
        // The state event goes out even before initView, when the button is still null.
        onEvent(AppConstants.TypeCodes.playStateChanged, isPlaying);
        if (this.playControlButton != null) {
            String drawableName;
            if (isPlaying) {
                drawableName = "mediacontroller_pause";
            } else {
                drawableName = "mediacontroller_play";
            }
            // getIdentifier looks the drawable up by name in the app package at run time and gives
            // its resource id.
            this.playControlButton.setImageResource(this.mContext.getResources().getIdentifier(drawableName, "drawable", this.mContext.getPackageName()));
        }
    }
}
