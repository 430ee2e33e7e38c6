// Stand-in for Vitamio's native library loader (io.vov.vitamio.Vitamio). Playing goes through
// android.media.MediaPlayer, so there is no native library to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }

    public static boolean initialize(Context context, int rawLibsId) {
        return true;
    }
}
