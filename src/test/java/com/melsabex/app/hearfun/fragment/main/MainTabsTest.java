/*
 * Drives MainActivity's tabs by clicking the tab label, found by its exact text, and then idling
 * the main looper. The rank tab tests wait for the hot-book list to fill from the site, then check
 * its section headers, row count and click behaviour, and check that the pinned header follows the
 * section of the first visible row. The my tab test checks that its entries start their activities
 * and that the coin entry appears only once the stored counter and the online configuration allow
 * it.
 */
package com.melsabex.app.hearfun.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.ListenHistoryActivity;
import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.view.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.mfday.but.persist.hearfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rank and "my" tabs of MainActivity. */
@RunWith(AppTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    /**
     * Each call builds a fresh MainActivity; idling runs the work the click posted before the
     * caller inspects the tab.
     */
    private static MainActivity openTab(String title) {
        TestSite.bindSpiderService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        findText(main.getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; unlike
     * UsageCreditGateTest.findText it does not match substrings. It returns null when nothing
     * matches, and openTab then throws on the click.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pops the oldest started-activity intent not yet read, or returns null; calling it in a loop
     * until null empties the queue before a click.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PinnedHeaderListView loadedRankList(MainActivity main) {
        final PinnedHeaderListView list = (PinnedHeaderListView) main.findViewById(R.id.today_hot_book_lv);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                // Both checks are needed: the adapter is null until it is set, and the count must
                // exceed four before the tests read sections.
                return list.getAdapter() != null && list.getAdapter().getCount() > 4;
            }
        }));
        return list;
    }

    @Test
    public void rankTabListsTheSiteRankingInItsThreeSectionsAndOpensABook() {
        MainActivity main = openTab("排行");
        PinnedHeaderListView list = loadedRankList(main);
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Book book = (Book) list.getItemAtPosition(i);
            // Header rows are Book objects with a null name that carry their section title, so
            // collecting them in order yields the section list.
            if (book.getName() == null) sections.add(book.section);
        }
        assertEquals(Arrays.asList("今日热门", "最新上架", "本月排行"), sections);
        // Three header rows plus fifteen book rows.
        assertEquals(3 + 15, list.getCount());
        assertEquals("newest first", "大汉风云", ((Book) list.getItemAtPosition(7)).getName());
        ListAdapter adapter = list.getAdapter();
        int row = 0;
        // View type 0 is a book row: the loop skips header rows to reach the first book that can
        // be clicked.
        while (adapter.getItemViewType(row) != 0) {
            row++;
        }
        while (nextStarted() != null) ;
        list.performItemClick(list, row, row);
        Intent detail = nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(AppConstants.IntentKeys.URL).startsWith(TestSite.URL));
        assertNotNull(detail.getStringExtra(AppConstants.IntentKeys.NAME));
    }

    @Test
    public void pinnedHeaderFollowsTheSectionOfTheFirstRow() throws Exception {
        MainActivity main = openTab("排行");
        PinnedHeaderListView list = loadedRankList(main);
        Field field = PinnedHeaderListView.class.getDeclaredField("headerView");
        field.setAccessible(true);
        TextView header = (TextView) ((View) field.get(list)).findViewById(R.id.title_tv);
        ListAdapter adapter = list.getAdapter();
        int second = 1;
        // Searches from position 1 for the next row of view type 1, so second is the header that
        // starts a later section than row 1's.
        while (adapter.getItemViewType(second) != 1) {
            second++;
        }
        list.setSelection(1);
        // Idling the looper for 100 ms lets the list lay out and the header update after the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String firstSection = header.getText().toString();
        assertTrue(firstSection.length() > 0);
        // Position second + 1 is the first row after that header, so the header must show a
        // different section; going back to row 1 must restore the first title.
        list.setSelection(second + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(second + 1, list.getFirstVisiblePosition());
        assertTrue(!firstSection.equals(header.getText().toString()));
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(firstSection, header.getText().toString());
        // the last row, first visible in a list no taller than a row, keeps its section's header
        assertEquals(1, ((PinnedHeaderListView.HeaderStateProvider) adapter).getHeaderState(list.getCount() - 1));
    }

    @Test
    public void myPageOpensItsEntriesAndShowsTheCoinEntryOnceFreeUsesAreSpent() {
        MainActivity main = openTab("我的");
        View coinEntry = main.findViewById(R.id.wall_manager_layout);
        assertEquals(View.GONE, coinEntry.getVisibility());

        while (nextStarted() != null) ;
        main.findViewById(R.id.listen_history_tv).performClick();
        assertEquals(ListenHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        Activity history = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
        assertNotNull(history.getWindow().getDecorView());

        // Stores eleven under this key, so that once the credit check is on, the tab opened again
        // shows the coin entry.
        SettingsStore.putInt("fuc", 11);
        // the shipped online configuration turns the credit check on
        assertTrue(TestSite.waitFor(() -> MyApplication.getInstance().isFeatureTwoEnabled()));
        MainActivity again = openTab("我的");
        View entry = again.findViewById(R.id.wall_manager_layout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(MakeCoinActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
