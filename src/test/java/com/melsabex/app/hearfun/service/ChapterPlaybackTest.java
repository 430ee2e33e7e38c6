/*
 * Runs chapter playback end to end under Robolectric: tapChapter opens book 2's chapter list in
 * BookDetailActivity, taps an entry, and starts PlayService with the first play intent the app
 * queued. device() makes every ShadowMediaPlayer report a track of duration ms and records each
 * new player in the shared players list, which player() and awaitPlaying read from the newest end.
 * Later commands from PlayControl, media keys or the notification only reach the service when
 * deliver is called after the action. Every start command takes a fresh id from the shared
 * startId. PlayerWindowTest reuses the setup and the window helpers.
 */
package com.melsabex.app.hearfun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.manager.SessionCache;
import com.melsabex.app.hearfun.util.FileUtil;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.HashUtil;

import io.vov.vitamio.widget.AudioController;
import io.vov.vitamio.widget.MediaPlayerControl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Flow B: a chapter tapped in BookChapter plays through PlayService on audio from the local
 * site; Robolectric's ShadowMediaPlayer stands for the device's player.
 */
@RunWith(AppTestRunner.class)
public class ChapterPlaybackTest {
    /**
     * Passed as the book's name extra; the tests expect it back in the floating player's title and
     * in the local save path.
     */
    public static final String BOOK = "龙城旧事";
    /**
     * Every MediaPlayer created since the last device() call, in creation order; it is filled from
     * Robolectric's create listener, so it has to be static.
     */
    static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Pre-incremented before each startCommand so ids keep rising across tapChapter and deliver;
     * it is never reset between tests.
     */
    static int startId;
    /** Length of every chapter's audio on the stand-in device, in ms. */
    public static int duration;

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        // Clearing first keeps player() from returning a player left over from an earlier test.
        players.clear();
        duration = 1000;
        // Answers for any data source, URL or local path alike, so every source plays as a track
        // of duration ms with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /**
     * Chapters here are 1-based: tapping list position 0 plays audio(1), which is TestSite.URL +
     * "/audio/2/1.wav".
     */
    public static String audio(int chapter) {
        return TestSite.URL + "/audio/2/" + chapter + ".wav";
    }

    /** Opens book 2's chapter list, taps a chapter and starts PlayService with the app's intent. */
    public static ServiceController<PlayService> tapChapter(int position) {
        // Bound before the activity is built so it can fetch the chapter list from the site.
        TestSite.bindSpiderService();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(AppConstants.IntentKeys.URL, TestSite.URL + "/book/2.html")
                .putExtra(AppConstants.IntentKeys.NAME, BOOK)
                .putExtra(AppConstants.IntentKeys.BY_URL_OR_ID, 1);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.book_chapter_lv);
        // Polls until the adapter has rows and fails the test if none arrive.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        // The tap does not start the service itself; Robolectric only records the intent, and
        // next() pulls it out below.
        list.performItemClick(null, position, 0);
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, next(PlayService.ACTION_PLAY_SERVICE)).create();
        // The service sees the intent only on this start command, not on create().
        service.startCommand(0, ++startId);
        return service;
    }

    /** The next intent the app started a service with that has the action; others are dropped. */
    public static Intent next(String action) {
        Intent intent;
        // Intents popped with another action are lost. Once the queue is empty, the assertion
        // fails with the wanted action as its message.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(action, intent);
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    /** Hands the app's pending PlayService intents on to the service, as the system does. */
    public static void deliver(ServiceController<PlayService> service) {
        Intent intent;
        // Drains the whole queue. Intents for other actions are dropped, so a call should follow
        // each action whose intent matters.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PlayService.ACTION_PLAY_SERVICE.equals(intent.getAction())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    public static MediaPlayer player() {
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    /** Waits until the latest player plays the source (an URL or a local path). */
    public static void awaitPlaying(final String source) {
        assertTrue(source, TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                MediaPlayer p = player();
                // Both sides go through DataSource so a URL or path compares the way the shadow
                // stored it; a paused player or an older source keeps the wait going.
                return p != null && p.isPlaying()
                        && DataSource.toDataSource(source).equals(shadowOf(p).getDataSource());
            }
        }));
    }

    /** The floating player window's root, as PlayService put it on the screen. */
    public static View floatingPlayer() {
        List<View> views = windows();
        // The most recently added window view, or null when none is shown.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static void mediaKey(int code) {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as a key-up event and limited to the app's own package, so only the app's receiver
        // gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
        // Runs the receiver on the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives background answers (none expected) a moment to arrive. */
    public static void settle() {
        TestSite.waitFor(new TestSite.Condition() {
            // The condition turns true only after 1500 ms of wall time; its result is ignored, so
            // this is a plain wait.
            final long end = System.currentTimeMillis() + 1500;

            public boolean met() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    public static void advance(long ms) {
        // ShadowMediaPlayer follows the main looper's clock, so advancing 1500 ms carries a
        // playing 1000 ms track past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappedChapterPlaysAfterItsAddressIsFetched() {
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        TextView info = (TextView) floatingPlayer().findViewById(R.id.mediacontroller_file_name);
        // The title is the book name followed by the bracketed label of chapter 1.
        assertEquals(BOOK + "[第1集]", info.getText().toString());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void pauseResumeNextAndPreviousFromTheAppAndTheMediaKeys() {
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        // Each PlayControl call only queues an intent, and deliver hands it to the service before
        // the check.
        PlayControl.pausePlayback();
        deliver(service);
        assertFalse(player().isPlaying());
        PlayControl.resumePlayback();
        deliver(service);
        assertTrue(player().isPlaying());
        PlayControl.playNext();
        deliver(service);
        awaitPlaying(audio(2));
        PlayControl.playPrevious();
        deliver(service);
        awaitPlaying(audio(1));

        Application app = RuntimeEnvironment.getApplication();
        // Headset hook acts as play/pause, so here it pauses the playing chapter.
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        deliver(service);
        assertFalse(player().isPlaying());

        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a real view so its control button can be
        // clicked to resume.
        View bar = n.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.notification_control_btn).performClick();
        // Lets the click's work run on the main looper, so its intent is queued before deliver.
        shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        assertTrue(player().isPlaying());

        // a second stop key finds the floating player already gone
        View window = floatingPlayer();
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        deliver(service);
        // Stop must remove the floating window, drop the foreground notification and leave no
        // notification posted.
        assertFalse(windows().contains(window));
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void completedChapterIsFollowedByTheNextOnlyWithAutoPlay() {
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        // 1500 ms runs chapter 1 (1000 ms) to completion; with auto play on, audio(2) follows.
        advance(1500);
        deliver(service);
        awaitPlaying(audio(2));

        // With auto play off, the next completion must not create or start another player.
        SettingsStore.putBoolean(AppConstants.PlayerSettings.autoPlayKey, false);
        MediaPlayer second = player();
        advance(1500);
        deliver(service);
        settle();
        // Still the same player after settle, and it stays stopped.
        assertEquals(second, player());
        assertFalse(second.isPlaying());
    }

    @Test
    public void nextChapterFailsWhenTheBooksChapterListComesBackEmpty() {
        // Position 10 plays audio(11).
        ServiceController<PlayService> service = tapChapter(10);
        awaitPlaying(audio(11));
        String book = TestSite.URL + "/book/2.html";
        // The disk answer for the chapter list sits under SPIDER_CACHE, named by the hash of the
        // book URL, '|' and the method name.
        File answer = new File(AppConstants.Paths.SPIDER_CACHE
                + HashUtil.hash(book + '|' + AppConstants.ApiConstants.ApiMethods.bookChapterListMethod));
        // the list is gone from memory, and the answer for it lists no chapters
        SessionCache.getInstance().remove(book);
        // Written with the current time as its timestamp, with an empty chapters array.
        FileUtil.writeFile(answer.getPath(), "{\"timestamp\":" + System.currentTimeMillis()
                + ",\"html\":\"{'chapters':[]}\"}", false);
        try {
            PlayControl.playNext();
            deliver(service);
            TextView info = (TextView) floatingPlayer().findViewById(R.id.mediacontroller_file_name);
            assertTrue(TestSite.waitFor(() -> info.getText().toString().endsWith("(资源获取失败！)")));
        } finally {
            // Deleted even on failure so later tests fetch the list from the site again.
            answer.delete();
        }
    }

    @Test
    public void audioControllerPlaysATrackCompletedAtTheBarsEndAgainFromTheStart() {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous control record seeks; -1 means no seek happened.
        final long[] seek = {-1};
        AudioController controller = new AudioController(app) {
            protected View makeControllerView(ViewGroup root) {
                return LayoutInflater.from(app).inflate(R.layout.mediacontroller_big, root);
            }
        };
        controller.setParentView(new FrameLayout(app));
        controller.setMediaPlayer(new MediaPlayerControl() {
            public void start() {}
            public void pause() {}
            public boolean isPlaying() { return false; }
            public void seekTo(long pos) { seek[0] = pos; }
            // Position equals duration (60000 ms), so the track sits at the end of the bar.
            public long getCurrentPosition() { return 60000; }
            public long getDuration() { return 60000; }
            public int getBufferPercentage() { return 100; }
        });
        controller.onReady();
        shadowOf(Looper.getMainLooper()).idle();
        // After completion at the end, play/pause has to seek back to 0 rather than resume at
        // 60000.
        controller.onCompletion(null);
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(0, seek[0]);
    }

    @Test
    public void playbackErrorDownloadsTheChapterAndPlaysItLocally() {
        tapChapter(1);
        awaitPlaying(audio(2));
        // The local file for chapter 2 is found from the book name, chapter name and play page
        // URL. It is deleted first so that any file found later comes from this test's download.
        File local = new File(Chapter.getLocalSavePath(BOOK, "第2集", TestSite.URL + "/play/2/2.html"));
        local.delete();
        // A playback error on the online source should make the service download the chapter and
        // switch to the file.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        awaitPlaying(local.getPath());
        // The downloaded size is checked; the file is then removed for later runs.
        assertEquals(8044, local.length());
        local.delete();
    }
}
