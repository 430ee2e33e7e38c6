package com.melsabex.app.hearfun.support;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melsabex.app.hearfun.TestSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A video:// model goes through the image module's video loader: the view gets the video's frame. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFrameThumbnailTest {

    @Test
    public void videoModelShowsAFrameOfTheVideo() {
        final int colour = Color.rgb(200, 40, 90);
        // A solid 8x8 bitmap, so pixel (1, 1) carries the colour.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        // the device's decoder: the frame it gives for this file
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 1, frame);
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The model is the scheme plus the absolute path, so the loader has to ask the retriever
        // for /sdcard/clip.mp4.
        ImageHelper.display("video-page", view, "video:///sdcard/clip.mp4", null, false);
        // Loading finishes off the calling thread, so the check polls until the drawable holds
        // that colour.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                Drawable d = view.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == colour;
            }
        }));
    }
}
