package com.melsabex.app.hearfun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.WindowManager;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.manager.PlayControl;

import org.ixrotor.android.kit.floatwindow.FloatWindowManager;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player's float window over other apps, and a chapter played by AudioView to its end. */
@RunWith(AppTestRunner.class)
public class PlayerWindowTest {
    static final List<DataSource> sources = new ArrayList<DataSource>();

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        sources.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                sources.add(source);
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // a new process: the ROM is detected again on the first use
        Field f = FloatWindowManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static PlayService play() {
        Chapter chapter = new Chapter();
        chapter.setName("第1集");
        chapter.setIndex(0);
        chapter.setOnlinePlayUrl(TestSite.URL + "/audio/2/1.wav");
        PlayEntity entity = PlayEntity.createPlayEntity(chapter);
        entity.setCurBookName("龙城旧事");
        entity.setCurBookDestailUri(TestSite.URL + "/book/2.html");
        PlayControl.startPlayback(entity);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start.getIntExtra(AppConstants.IntentExtras.whatKey, 0) != 152);
        return Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void windowIsAddedAndTheChapterPlaysToItsEndThenTheNextOne() {
        ShadowSettings.setCanDrawOverlays(true);
        TestSite.bindSpiderService();
        PlayService service = play();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the first chapter ends (1 s): the service goes on to the next chapter of the book
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return sources.contains(DataSource.toDataSource(TestSite.URL + "/audio/2/2.wav"));
            }
        }));
        assertEquals(DataSource.toDataSource(TestSite.URL + "/audio/2/1.wav"), sources.get(0));
    }

    @Test
    public void refusedOverlayOpensTheRomSecurityScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        ShadowBuild.setManufacturer("nubia");
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName security = new ComponentName("cn.nubia.security2", "cn.nubia.security2.MainActivity");
        pm.addActivityIfNotPresent(security);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(security, launcher);

        play();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(security, asked.getComponent());
    }
}
