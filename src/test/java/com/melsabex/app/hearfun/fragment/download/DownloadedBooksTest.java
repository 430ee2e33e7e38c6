/*
 * Starts a chapter download of book 2 from its chapter list, waits until ChapterDownloadManager
 * lists that book, then opens DownloadManagerActivity on its second page. It checks that the
 * downloaded fragment shows one row per managed book. Clicking the book's row must start
 * DownloadedChapterActivity with the book's position in the manager's list as an extra, and that
 * screen must build from the intent without finishing.
 */
package com.melsabex.app.hearfun.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.DownloadManagerActivity;
import com.melsabex.app.hearfun.activity.assist.DownloadedChapterActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.UsageCreditGateTest;
import com.mfday.but.persist.hearfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloaded tab of the download manager lists a downloaded book and opens its chapters. */
@RunWith(AppTestRunner.class)
public class DownloadedBooksTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Test
    public void downloadedBookOpensItsChapters() throws Exception {
        ListView chapters = UsageCreditGateTest.chapterList(2);
        // A long click on the first chapter row is what enqueues its download; the book appears in
        // the manager asynchronously, hence the wait below.
        UsageCreditGateTest.longClick(chapters, 0);
        final String bookUrl = TestSite.URL + "/book/2.html";
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                for (Book book : ChapterDownloadManager.getInstance().getBooks()) {
                    if (bookUrl.equals(book.getDetailUrl())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // Finds the book's position in the manager's list. Without a break the last match wins,
        // and the wait above guarantees at least one match, so index does not stay at -1.
        int index = -1;
        for (int i = 0; i < ChapterDownloadManager.getInstance().getBooks().size(); i++) {
            if (bookUrl.equals(ChapterDownloadManager.getInstance().getBooks().get(i).getDetailUrl())) {
                index = i;
            }
        }

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) manager.findViewById(R.id.download_manager_vp);
        // Page 1 of the pager holds the downloaded fragment; idling the main looper lets the pager
        // attach it before it is looked up by its tag.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadedFragment downloaded = (DownloadedFragment) manager.getSupportFragmentManager()
                .findFragmentByTag("DownloadedFragment");
        ListView books = (ListView) downloaded.getView().findViewById(R.id.single_lv);
        assertEquals(ChapterDownloadManager.getInstance().getBooks().size(), books.getAdapter().getCount());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The drain just before clears earlier intents, so the intent read next comes from this
        // click.
        books.performItemClick(books, index, index);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadedChapterActivity.class.getName(), open.getComponent().getClassName());
        // The chapter screen gets the book's position in the manager's list, not its URL, so the
        // value must equal the index found above.
        assertEquals(index, open.getIntExtra(AppConstants.IntentExtras.dataKey, -1));
        DownloadedChapterActivity chapterScreen = Robolectric.buildActivity(DownloadedChapterActivity.class, open)
                .setup().get();
        assertTrue(!chapterScreen.isFinishing());
    }
}
