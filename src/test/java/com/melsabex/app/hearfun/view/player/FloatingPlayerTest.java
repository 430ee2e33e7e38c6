/*
 * Drives the floating window PlayService shows, using ChapterPlaybackTest's helpers to start a
 * chapter, wait until its audio plays and reach the window. The test site starts once for the
 * class, and ChapterPlaybackTest's device setup runs before each test. Local helpers find the big
 * or the small player inside the window, send a raw down-and-up touch, and step through started
 * activities to one of a given class. The tests cover the buttons, a pause after a seek that
 * freezes the time display, and the two ways from the playing book back to BookDetailActivity.
 */
package com.melsabex.app.hearfun.view.player;

import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.audio;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.awaitPlaying;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.deliver;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.floatingPlayer;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.player;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.tapChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.ChapterPlaybackTest;
import com.melsabex.app.hearfun.service.JumpService;
import com.melsabex.app.hearfun.service.PlayService;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The floating player PlayService shows, its buttons, and the way back to the playing book. */
@RunWith(AppTestRunner.class)
public class FloatingPlayerTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        // Runs ChapterPlaybackTest's per-test setup on a new instance, so these tests start from
        // the same device state as that class's tests.
        new ChapterPlaybackTest().device();
    }

    static Intent nextActivity(Class<?> type) {
        Intent intent;
        do {
            // Each call consumes one started intent; those with no component or another class are
            // dropped, and running out gives null, which fails with the class name.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getName(), intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The player's own view: the child of the floating window that holds the id. */
    static View playerView(View root, int id) {
        View view = root.findViewById(id);
        // The id must lie inside root; otherwise findViewById gives null and this loop throws. A
        // view directly under root is returned as is.
        while (view.getParent() != root) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the up comes 50 ms later at the same point, so the
        // view gets a short tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void floatingPlayerShowsTheBookAndItsButtonsAct() {
        // Chapter index 0 plays audio(1), which the title shows as episode 1.
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        View root = floatingPlayer();
        View big = playerView(root, R.id.mediacontroller_file_name);
        assertEquals(ChapterPlaybackTest.BOOK + "[第1集]",
                ((TextView) big.findViewById(R.id.mediacontroller_file_name)).getText().toString());
        big.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(player().isPlaying());
        big.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(player().isPlaying());
        big.findViewById(R.id.mediacontroller_play_next).performClick();
        awaitPlaying(audio(2));
        big.findViewById(R.id.mediacontroller_play_last).performClick();
        awaitPlaying(audio(1));
        big.findViewById(R.id.exit_btn).performClick();
        // The exit click is checked only after deliver has run for this service controller.
        deliver(service);
        assertFalse(player().isPlaying());
        big.findViewById(R.id.schedule_btn).performClick();
        // The schedule button must start ScheduledTaskActivity; any activities started before it
        // are skipped.
        nextActivity(ScheduledTaskActivity.class);

        big.findViewById(R.id.dismiss_btn).performClick();
        // Dismiss hides the big player and shows the small round one; both stay children of the
        // same window root.
        assertEquals(View.GONE, big.getVisibility());
        View small = playerView(root, R.id.root_circle_view);
        assertEquals(View.VISIBLE, small.getVisibility());
        // performClick here only toggles playback back on after the exit; the raw tap below is
        // what reopens the big player.
        small.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(player().isPlaying());
        // dropped in the middle of the screen, the small player opens the big one again
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        tap(small.findViewById(R.id.mediacontroller_play_pause), dm.widthPixels / 2, dm.heightPixels / 2);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals(View.GONE, small.getVisibility());
    }

    @Test
    public void pauseAfterASeekStopsThePlayersClock() {
        tapChapter(0);
        awaitPlaying(audio(1));
        View big = playerView(floatingPlayer(), R.id.mediacontroller_file_name);
        View bar = big.findViewById(R.id.mediacontroller_seekbar);
        // Seeks by tapping a quarter of the way along the bar, halfway up, before pausing.
        tap(bar, bar.getWidth() / 4, bar.getHeight() / 2);
        big.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(player().isPlaying());
        TextView clock = big.findViewById(R.id.mediacontroller_time_current);
        // The time label is blanked and 2.5 s pass; if a timer were still running after the pause
        // it would write a time back and the check would fail.
        clock.setText("");
        ChapterPlaybackTest.advance(2500);
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void bookNameAndNotificationOpenThePlayingChapter() {
        // Chapter index 2 plays audio(3); the book intent below must carry chapter id 2.
        ServiceController<PlayService> service = tapChapter(2);
        awaitPlaying(audio(3));
        Application app = RuntimeEnvironment.getApplication();
        // the app runs: JumpService hands the book to NotificationReceiver
        floatingPlayer().findViewById(R.id.mediacontroller_file_name).performClick();
        // The JumpService start taken from ChapterPlaybackTest.next for persistAction is run here
        // as a built service.
        Robolectric.buildService(JumpService.class, ChapterPlaybackTest.next(JumpService.persistAction))
                .create().startCommand(0, 1);
        // Idling the main looper runs the posted work that ends by starting BookDetailActivity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent detail = nextActivity(BookDetailActivity.class);
        assertEquals(2, detail.getIntExtra(AppConstants.IntentKeys.CHAPTER_ID, -1));
        assertEquals(TestSite.URL + "/book/2.html", detail.getStringExtra(AppConstants.IntentKeys.URL));
        assertEquals(ChapterPlaybackTest.BOOK, detail.getStringExtra(AppConstants.IntentKeys.NAME));

        // only the service process runs: the notification's intent opens MainActivity, which opens the book
        ActivityManager.RunningAppProcessInfo core = new ActivityManager.RunningAppProcessInfo();
        // The process list then holds only the package's ":core" process, so the main app process
        // is not reported as running.
        core.processName = app.getPackageName() + ":core";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(core));
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The intent saved in the foreground notification's content PendingIntent is replayed on a
        // new JumpService.
        Intent jump = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildService(JumpService.class, jump).create().startCommand(0, 1);
        // Read directly rather than through nextActivity: the very next started activity must
        // carry the main action.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(AppConstants.AppInfo.mainActionIntent, main.getAction());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        detail = nextActivity(BookDetailActivity.class);
        assertEquals(2, detail.getIntExtra(AppConstants.IntentKeys.CHAPTER_ID, -1));
        // Through MainActivity the book intent carries BY_URL_OR_ID 1, where the default read here
        // is 0.
        assertEquals(1, detail.getIntExtra(AppConstants.IntentKeys.BY_URL_OR_ID, 0));
    }
}
