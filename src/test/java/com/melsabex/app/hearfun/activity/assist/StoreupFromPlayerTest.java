/*
 * Plays the first chapter of the test site's book, ticks the favourite box on the floating player,
 * and checks that StoreupActivity then lists the book. TestSite serves the pages for the whole
 * class, and each test borrows ChapterPlaybackTest's device set-up. The favourite is removed first
 * so that one left from an earlier run cannot make the check pass.
 */
package com.melsabex.app.hearfun.activity.assist;

import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.audio;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.awaitPlaying;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.floatingPlayer;
import static com.melsabex.app.hearfun.service.ChapterPlaybackTest.tapChapter;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.service.ChapterPlaybackTest;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

/** The player's favourite box adds the playing book, which StoreupActivity then lists. */
@RunWith(AppTestRunner.class)
public class StoreupFromPlayerTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void device() throws Exception {
        new ChapterPlaybackTest().device();
    }

    @Test
    public void bookFavouredInThePlayerIsListedInStoreup() {
        String url = TestSite.URL + "/book/2.html";
        FavoriteManager.getInstance().removeFavoriteByUrl(url);
        tapChapter(0);
        // tapChapter(0) plays audio(1). Waiting for it means the floating player shows the playing
        // book before its box is clicked.
        awaitPlaying(audio(1));
        floatingPlayer().findViewById(R.id.store_up_cb).performClick();
        // what the app's main process does on the player's 202: it reads the favourites again
        FavoriteManager.getInstance().reloadFavorites();

        StoreupActivity storeup = Robolectric.buildActivity(StoreupActivity.class).setup().get();
        ListView list = (ListView) storeup.findViewById(R.id.storeup_lv);
        // rowOf renders each row and compares titles, so a result of 0 or more means the book is
        // listed somewhere.
        assertTrue(ListenHistoryResumeTest.rowOf(list, ChapterPlaybackTest.BOOK) >= 0);
    }
}
