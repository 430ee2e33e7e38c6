/*
 * Checks the float window PlayService shows when playback starts: with the overlay allowed the
 * window appears and no activity is started; when it is refused, the app opens a security screen
 * chosen by the device's manufacturer. device() reuses ChapterPlaybackTest's player setup and
 * clears FloatWindowManager's static instance by reflection, so each test detects the manufacturer
 * anew. play() starts playback through PlayControl with a hand-built chapter, skipping the chapter
 * list. It then builds the service from the first queued intent whose what extra is 152.
 */
package com.melsabex.app.hearfun.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.android.kit.floatwindow.FloatWindowManager;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** The player's float window over other apps: shown where the overlay is allowed, else asked for. */
@RunWith(AppTestRunner.class)
public class PlayerWindowTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        new ChapterPlaybackTest().device();
        // a new process: the ROM is detected again on the first use
        Field f = FloatWindowManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static ServiceController<PlayService> play() {
        // Index 0 and name 第1集 match the first chapter, and its online URL is the site's audio for
        // it.
        Chapter chapter = new Chapter();
        chapter.setName("第1集");
        chapter.setIndex(0);
        chapter.setOnlinePlayUrl(TestSite.URL + "/audio/2/1.wav");
        PlayEntity entity = PlayEntity.createPlayEntity(chapter);
        entity.setCurBookName("龙城旧事");
        entity.setCurBookDetailUri(TestSite.URL + "/book/2.html");
        PlayControl.startPlayback(entity);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start.getIntExtra(AppConstants.IntentExtras.whatKey, 0) != 152);
        // A fixed start id is enough because each test makes a single start here.
        return Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void allowedOverlayShowsTheWindowAndAsksNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        play();
        assertEquals(1, ChapterPlaybackTest.windows().size());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playerShrunkAfterItsWindowIsGoneLeavesItGone() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<PlayService> service = play();
        View window = ChapterPlaybackTest.floatingPlayer();
        // Playback is stopped before the dismiss button is clicked, and the window must stay
        // removed.
        PlayControl.stopPlayback();
        ChapterPlaybackTest.deliver(service);
        window.findViewById(R.id.dismiss_btn).performClick();
        assertEquals(0, ChapterPlaybackTest.windows().size());
    }

    @Test
    public void refusedOverlayOpensTheRomSecurityScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        // The manufacturer the app reads to pick which security screen to open.
        ShadowBuild.setManufacturer("nubia");
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName security = new ComponentName("cn.nubia.security2", "cn.nubia.security2.MainActivity");
        // The activity is registered with a launcher filter so the package manager can resolve it
        // when the app looks it up.
        pm.addActivityIfNotPresent(security);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(security, launcher);

        play();
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The started activity is that security screen, not another settings page.
        assertEquals(security, asked.getComponent());
    }
}
