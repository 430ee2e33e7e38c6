/*
 * Holds helpers that other tests share: a substring text search over a view tree, opening a book's
 * chapter list through BookDetailActivity, and long-clicking a chapter row. The test browses from
 * the home screen to a book, waits for the online configuration to turn the credit check on, and
 * long-clicks chapters. Each of the first eleven creates a download item with no dialog. The
 * twelfth creates none and shows a dialog whose make-coin button starts MakeCoinActivity, with
 * both credit totals still zero.
 */
package com.melsabex.app.hearfun.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.BookBrowseTest;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.core.CreditManager;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Chapter downloads: eleven free uses, then the credit check that the shipped configuration turns on asks to make coins. */
@RunWith(AppTestRunner.class)
public class UsageCreditGateTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    /**
     * Matches a TextView whose text contains text, searching depth-first and returning the first
     * match or null, so a dialog message can be matched by a part of it.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chapter list of a book of the site, opened as the rank and category lists open it. */
    public static ListView chapterList(int bookId) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSite.bindSpiderService();
        // For bookId 2 the intent carries TestSite.URL + /book/2.html and the name 书2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(AppConstants.IntentKeys.BY_URL_OR_ID, 1)
                .putExtra(AppConstants.IntentKeys.URL, TestSite.URL + "/book/" + bookId + ".html")
                .putExtra(AppConstants.IntentKeys.NAME, "书" + bookId);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().visible().get();
        final ListView list = (ListView) detail.findViewById(R.id.book_chapter_lv);
        boolean ok = TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                // Waits for at least twelve rows, enough for the eleven free downloads plus the
                // one the gate refuses.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 12;
            }
        });
        assertTrue(ok);
        return list;
    }

    public static void longClick(ListView list, int position) {
        // Calls the list's long-click listener directly with a freshly built row view, bypassing
        // touch handling; position is also passed as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void twelfthDownloadAsksForCreditsWithTheMakeCoinDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = BookBrowseTest.home();
        // the shipped online configuration turns the credit check on
        assertTrue(TestSite.waitFor(() -> MyApplication.getInstance().isFeatureTwoEnabled()));
        ((View) BookBrowseTest.withText(main, "星海远航").getParent()).performClick();
        Activity detail = BookBrowseTest.next(BookDetailActivity.class);
        BookBrowseTest.withText(detail, "章节列表").performClick();
        ListView list = detail.findViewById(R.id.book_chapter_lv);
        // The book's full chapter list of fifty rows must be loaded before any row is
        // long-clicked.
        assertTrue(TestSite.waitFor(() -> list.getCount() == 50));
        for (int i = 0; i < 11; i++) {
            longClick(list, i);
            // Each of the first eleven long clicks goes through and creates a manager item for
            // that chapter.
            assertNotNull(ChapterDownloadManager.getInstance().findItem(
                    ((com.melsabex.app.hearfun.domain.books.Chapter) list.getAdapter().getItem(i)).getDetailUrl()));
        }
        // No dialog may appear while the free uses last.
        assertEquals(null, ShadowDialog.getLatestDialog());
        longClick(list, 11);
        // The twelfth chapter gets no item: the download is refused instead of queued.
        assertEquals(null, ChapterDownloadManager.getInstance().findItem(
                ((com.melsabex.app.hearfun.domain.books.Chapter) list.getAdapter().getItem(11)).getDetailUrl()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "积分不够，就差15积分了"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The drain just before ensures the intent read next comes from this click.
        findText(root, "赚积分").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MakeCoinActivity.class.getName(), next.getComponent().getClassName());
        // Asking for credits changes neither the current credit nor the total.
        assertEquals(0, CreditManager.getInstance().getCurrentCredit());
        assertEquals(0, CreditManager.getInstance().totalCredit());
    }
}
