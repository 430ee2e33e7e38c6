// Stand-in for Vitamio's player type (io.vov.vitamio.MediaPlayer). Here it is only the handle that
// AudioView passes to its listeners; the playing is done by android.media.MediaPlayer.
package io.vov.vitamio;

public class MediaPlayer {
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
