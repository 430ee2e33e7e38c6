/*
 * Plays a chapter of the local test site's book, pauses it after 65 seconds of simulated playback,
 * and checks the listen history row. The row must show the episode and time, and tapping it must
 * resume at or past that point. TestSite serves the book once for the class. The device set-up and
 * playback helpers all come from ChapterPlaybackTest, and deliver passes the player's messages
 * back to the service. rowOf finds a book's row by rendering each adapter view and reading its
 * title.
 */
package com.melsabex.app.hearfun.activity.assist;

import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.advance;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.audio;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.awaitPlaying;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.deliver;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.player;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.tapChapter;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.manager.PlayControl;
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

/** The play position is kept in the listen history, and tapping the entry resumes there. */
@RunWith(AppTestRunner.class)
public class ListenHistoryResumeTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        // Borrows ChapterPlaybackTest's per-test set-up by calling its @Before method on a
        // throwaway instance.
        new ChapterPlaybackTest().device();
    }

    /** The first row of a book list whose title is the name; -1 if none. */
    static int rowOf(ListView list, String name) {
        // Each row is built afresh through getView with no recycled view, so rows not on screen
        // are checked too. The first match wins, and -1 tells the caller nothing matched.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.book_title_tv);
            if (name.equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pausedPositionIsListedAndResumedFromTheHistory() {
        // The duration is a static of ChapterPlaybackTest, set to ten minutes so that a 65 second
        // position lies well inside the chapter.
        ChapterPlaybackTest.duration = 10 * 60000;
        // tapChapter(1) is expected to play audio(2): the tapped index and the audio number differ
        // by one, as the subtitle's 第2集 also shows.
        ServiceController<PlayService> service = tapChapter(1);
        awaitPlaying(audio(2));
        advance(65000);
        PlayControl.pausePlayback();
        deliver(service);
        assertFalse(player().isPlaying());

        ListenHistoryActivity history = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.single_slv);
        int row = rowOf(list, ChapterPlaybackTest.BOOK);
        TextView at = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.book_sub_title_tv);
        // 01:05 is the 65000 ms advance written as minutes and seconds. The text is passed as the
        // message so a failure shows what the row held.
        assertTrue(at.getText().toString(), at.getText().toString().contains("第2集|01:05"));

        // performItemClick with a null view still reaches the list's item click listener for that
        // position.
        list.performItemClick(null, row, 0);
        deliver(service);
        awaitPlaying(audio(2));
        // The assertion uses >= rather than equality because playback may have moved on after
        // resuming.
        assertTrue(String.valueOf(player().getCurrentPosition()), player().getCurrentPosition() >= 65000);
    }
}
