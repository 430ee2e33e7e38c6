/*
 * Starts WebActivity on the local test site's home page and walks it through a session. The banner
 * is placed, a link taken from the real page HTML loads in the view, and back returns home without
 * closing. A download then hands its URL to an ACTION_VIEW intent, and a second back finishes the
 * activity. Robolectric's WebView loads no pages, so the test pushes history entries itself and
 * fetches the page over a plain URL connection. A second test starts the activity with a null
 * address and expects it to finish during setup.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.BannerView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-app browser on a page of the local site: its banner, a link, back through history, a download. */
@RunWith(AppTestRunner.class)
public class WebBrowseTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Test
    public void opensASitePageFollowsALinkGoesBackAndHandsDownloadsOn() throws Exception {
        String home = TestSite.URL + "/";
        // The switch value is set to the string null before the activity starts; the banner check
        // below expects a BannerView in that state.
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(BundleKeys.SwitchKeys.featureOneKey, "null"));
        WebActivity.start(home, "网页", false);
        // WebActivity.start only sends the intent. The test reads it back from the application and
        // builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(((ViewGroup) web.findViewById(R.id.bannerContainer)).getChildAt(0) instanceof BannerView);
        WebView view = (WebView) web.findViewById(R.id.webView);
        ShadowWebView engine = shadowOf(view);
        assertEquals(home, engine.getLastLoadedUrl());
        // the engine's part: each loaded page enters the history
        engine.pushEntryToHistory(home);

        InputStream in = new URL(home).openStream();
        // The \A delimiter makes next return the whole stream as one string.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Only root-relative book links of the form /book/ plus digits plus .html match, and the
        // first match is used.
        Matcher href = Pattern.compile("href=(/book/\\d+\\.html)").matcher(page);
        assertTrue(href.find());
        String link = TestSite.URL + href.group(1);
        // false means the client leaves the link for the WebView itself to load.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(view, link));
        view.loadUrl(link);
        engine.pushEntryToHistory(link);
        assertEquals(link, view.getUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when back steps through the history, which leaves the activity
        // open on the home page.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home, view.getUrl());
        assertFalse(web.isFinishing());

        String audio = TestSite.URL + "/audio/1/1.wav";
        // The listener gets an audio URL with an attachment disposition and must pass that URL on
        // in an ACTION_VIEW intent.
        engine.getDownloadListener().onDownloadStart(audio, "", "attachment", "audio/wav", 1000);
        Intent viewIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals(Uri.parse(audio), viewIntent.getData());

        // With the history back at home, a further back has nowhere to go and finishes the
        // activity.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutAnAddressThePageClosesAtOnce() {
        WebActivity.start(null, "网页", false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no address the activity finishes within setup itself.
        assertTrue(Robolectric.buildActivity(WebActivity.class, intent).setup().get().isFinishing());
    }
}
