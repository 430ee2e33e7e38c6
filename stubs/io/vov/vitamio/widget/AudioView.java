// Stand-in for Vitamio's audio view (io.vov.vitamio.widget.AudioView), playing through
// android.media.MediaPlayer. It prepares and starts a path as soon as it is set, keeps a seek made
// before the player is prepared, hands itself to the controller and forwards the player's events
// (ready, buffering, completion, error) to the controller, then to the listeners; once prepared it
// enables the controller, as Vitamio's views do.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class AudioView extends FrameLayout implements MediaPlayerControl {
    /**
     * Every listener and controller callback receives this one object, and its class has no
     * methods or state, unlike Vitamio, whose callbacks pass the working player itself.
     */
    private final MediaPlayer handle = new MediaPlayer();
    private android.media.MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean buffering;
    private long pendingSeek;
    private int bufferPercent;

    private TAudioController controller;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public AudioView(Context context) {
        super(context);
    }

    public void setAudioController(TAudioController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /** Vitamio's network read-ahead size; android.media.MediaPlayer sizes its own buffer. */
    public void setBufferSize(int bufferSize) {
    }

    /** Plays a local path (plain or "file://") or an http(s) URL from its start. */
    public void setAudioPath(String path) {
        release();
        pendingSeek = 0;
        bufferPercent = 0;
        playWhenPrepared = true;
        final boolean local = !path.startsWith("http://") && !path.startsWith("https://");
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (local) {
                    bufferPercent = 100;
                }
                if (buffering) {
                    buffering = false;
                    if (controller != null) {
                        controller.onBufferingUpdate(handle, 100);
                    }
                }
                if (pendingSeek > 0) {
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = 0;
                }
                if (playWhenPrepared) {
                    mp.start();
                }
                if (controller != null) {
                    controller.setEnabled(true);
                    controller.onReady();
                }
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (buffering && controller != null) {
                    controller.onBufferingUpdate(handle, percent);
                }
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    if (controller != null) {
                        controller.onBufferingUpdate(handle, -1);
                    }
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    if (controller != null) {
                        controller.onBufferingUpdate(handle, 100);
                    }
                }
                return false;
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (controller != null) {
                    controller.onCompletion(handle);
                }
                if (completionListener != null) {
                    completionListener.onCompletion(handle);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                notifyError(what, extra);
                return true;
            }
        });
        if (!local) {
            buffering = true;
            if (controller != null) {
                controller.onBufferingUpdate(handle, -1);
            }
        }
        try {
            player.setDataSource(path.startsWith("file://") ? path.substring("file://".length()) : path);
            player.prepareAsync();
        } catch (Exception e) {
            notifyError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void notifyError(int what, int extra) {
        prepared = false;
        if (controller != null) {
            controller.onError(handle, what, extra);
        }
        if (errorListener != null) {
            errorListener.onError(handle, what, extra);
        }
    }

    @Override
    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void seekTo(long pos) {
        if (prepared) {
            player.seekTo((int) pos);
        } else {
            pendingSeek = pos;
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    @Override
    public long getDuration() {
        return prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /** Whether the controller took the last completion for the real end of the track. */
    public boolean isRealComplete() {
        return controller != null && controller.isProgressComplete();
    }

    public void destroy() {
        release();
    }

    private void release() {
        prepared = false;
        buffering = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
