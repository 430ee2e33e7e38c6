package com.melsabex.app.hearfun.activity.more;

import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.advance;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.audio;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.awaitPlaying;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.deliver;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.player;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.tapChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.manager.PlaybackFlags;
import com.melsabex.app.hearfun.service.ChapterPlaybackTest;
import com.melsabex.app.hearfun.service.PlayService;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * ScheduledTaskActivity's switch with the first choices of the shipped scheduled_task_config
 * assets: playback stops after the chosen minutes, or chapters, and the switch is off after that.
 */
@RunWith(AppTestRunner.class)
public class ScheduledExitTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        new ChapterPlaybackTest().device();
        AppConstants.PlayerSettings.scheduledExitOn = false;
    }

    static ScheduledTaskActivity switchOn(ServiceController<PlayService> service) {
        ScheduledTaskActivity activity = Robolectric.buildActivity(ScheduledTaskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.schedule_exit_sv).performClick();
        deliver(service);
        return activity;
    }

    /** Lets playback run for the time, second by second, handing the app's intents to the service. */
    static void run(ServiceController<PlayService> service, int seconds) {
        for (int i = 0; i < seconds; i++) {
            advance(1000);
            deliver(service);
        }
    }

    @Test
    public void sleepTimerPausesPlaybackAfterItsMinutes() {
        ChapterPlaybackTest.duration = 30 * 60000;
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        switchOn(service); // the first choice: 10 minutes
        run(service, 595);
        assertTrue(player().isPlaying());
        run(service, 10);
        assertFalse(player().isPlaying());
        // the timer is off once it fired: a resume plays on
        PlayControl.resumePlayback();
        deliver(service);
        run(service, 5);
        assertTrue(player().isPlaying());
    }

    @Test
    public void chapterCountdownPausesAfterItsChapters() {
        ServiceController<PlayService> service = tapChapter(0);
        awaitPlaying(audio(1));
        // the chapter choice takes over from the time: the first shipped count, 1 chapter
        switchOn(service).findViewById(R.id.schedule_chapter_rb).performClick();
        deliver(service);
        assertEquals(1, SettingsStore.getInt(AppConstants.PlayerSettings.scheduleTypeKey, 0));
        // the picker's new count replaces the running one
        PlaybackFlags.updateExitChapter(2);
        deliver(service);
        run(service, 1); // the first chapter (1 s) ends; the second starts, whether found at once or fetched
        awaitPlaying(audio(2));
        MediaPlayer last = player();
        run(service, 2);
        ChapterPlaybackTest.settle();
        assertSame(last, player());
        assertFalse(last.isPlaying());
        // the countdown is over: the next chapter plays on into the one after it
        PlayControl.playNext();
        deliver(service);
        awaitPlaying(audio(3));
        run(service, 1);
        awaitPlaying(audio(4));
    }
}
