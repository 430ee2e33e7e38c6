/*
 * Checks which platforms PlatformManager gives out once MyApplication has started, and sharing
 * through the "local" platform. refusal turns a thrown ShareException into its error code. share
 * runs the local platform on a new activity, checks that it started an ACTION_CHOOSER, and returns
 * the ACTION_SEND intent wrapped inside it. The tests then read that intent's type and extras for
 * text, image and missing-image cases.
 */
package com.melsabex.dsharesdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsabex.app.hearfun.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The platforms PlatformManager hands out after MyApplication's start, and the local platform's
 * share through Android's chooser.
 */
@RunWith(AppTestRunner.class)
public class PlatformShareTest {

    private static int refusal(PlatformManager manager, String name) {
        try {
            manager.getPlatform(name);
            // fail throws an AssertionError, which this catch does not take, so a name that yields
            // a platform ends the test here.
            fail(name);
        } catch (ShareException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Test
    public void eachPlatformIsMadeOnceAndUnconfiguredOrUnknownNamesAreRefused() throws Exception {
        PlatformManager manager = new PlatformManager(MyApplication.getInstance());
        Platform qq = manager.getPlatform("qq");
        assertTrue(qq instanceof QQPlatform);
        // A second request for the same name gives back the identical object.
        assertTrue(qq == manager.getPlatform("qq"));
        // "sina" and "mail" are refused with different codes, -3 and -1, so the two kinds of
        // refusal can be told apart.
        assertEquals(-3, refusal(manager, "sina"));
        assertEquals(-1, refusal(manager, "mail"));
    }

    private static Intent share(ShareParams params) throws Exception {
        // A new activity per call means getNextStartedActivity sees only this share's chooser.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PlatformManager(activity).getPlatform("local").share(activity, params);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void localTextAndImageShareStartTheSendChooser() throws Exception {
        ShareParams text = new ShareParams();
        text.type = ShareParams.ShareType.TEXT;
        text.title = "听书";
        text.text = "好书";
        Intent send = share(text);
        assertEquals("text/plain", send.getType());
        assertEquals("好书", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("听书", send.getStringExtra(Intent.EXTRA_TITLE));

        File image = File.createTempFile("cover", ".png");
        // The temp file is given three bytes so that it exists and is not empty when shared as a
        // file Uri.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ShareParams picture = new ShareParams();
        picture.type = ShareParams.ShareType.IMAGE;
        picture.text = "好书";
        picture.imageType = ShareParams.ImageType.LOCAL_URL;
        picture.imagePath = image.getPath();
        send = share(picture);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void localImageRules() throws Exception {
        ShareParams params = new ShareParams();
        params.type = ShareParams.ShareType.TEXT_AND_IMAGE;
        params.text = "好书";
        params.imageType = ShareParams.ImageType.LOCAL_URL;
        params.imagePath = "/no/such/cover.png";
        // A string put under EXTRA_TEXT in the params' extras replaces params.text in the sent
        // intent.
        params.getExtras().putString(Intent.EXTRA_TEXT, "extra wins");
        Intent send = share(params);
        assertEquals("a missing image shares the text alone", "text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("extra wins", send.getStringExtra(Intent.EXTRA_TEXT));
        // A null image path falls back to text alone, the same as a path to a file that does not
        // exist.
        params.imagePath = null;
        assertEquals("no image path shares the text alone", "text/plain", share(params).getType());

        params.imageType = ShareParams.ImageType.NET_URL;
        try {
            // A NET_URL image on the local platform is refused with code -6.
            share(params);
            fail();
        } catch (ShareException e) {
            assertEquals(-6, e.getErrorCode());
        }
    }
}
