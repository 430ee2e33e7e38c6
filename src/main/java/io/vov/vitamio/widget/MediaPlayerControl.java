package io.vov.vitamio.widget;

/**
 * The player as the audio controllers drive it. Positions and durations are in milliseconds.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long pos);

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();
}
