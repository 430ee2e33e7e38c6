package io.vov.vitamio.widget;

import io.vov.vitamio.MediaPlayer;

/**
 * Player events that the player view forwards to its controller. A negative buffering percent
 * means buffering of unknown progress, 100 means buffering is over.
 */
public interface MediaControllerInterface {
    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    void onReady();
}
