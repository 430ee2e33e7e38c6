/*
 * Tests the book detail screen against the local TestSite: a book's info text and same-type list,
 * paging its chapter list, a related book's own detail screen, an unknown book, a guarded page
 * passed through the web page, and a page served from the spider's memory cache. Each test starts
 * from the home tab through BookBrowseTest.home, then takes the started intent with next.
 * BookBrowseTest.stack runs before each test so the app's activity stack only knows this test's
 * activities. The helpers from BookBrowseTest search the view tree, so assertions read texts
 * rather than fixed positions.
 */
package com.melsabex.app.hearfun.activity.book;

import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.home;
import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.next;
import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.texts;
import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.views;
import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.assist.WebActivity;
import com.melsabex.app.hearfun.activity.main.BookBrowseTest;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.spider.CacheEntry;
import com.melsabex.app.hearfun.spider.SpiderClient;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

/** A book opened from the home tab: its detail under its name, its chapter list, a removed book and the repair page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BookDetailTest {

    @BeforeClass
    public static void site() {
        // The site is started once per class, and every URL the tests use is built from
        // TestSite.URL.
        TestSite.start();
    }

    @Before
    public void freshStack() {
        BookBrowseTest.stack();
    }

    @Test
    public void detailShowsTheBookWithRelatedAndSameTypeBooks() {
        Activity main = home();
        ((View) withText(main, "星海远航").getParent()).performClick();
        Activity detail = next(BookDetailActivity.class);
        TextView info = detail.findViewById(R.id.book_detail_book_info_tv);
        // The detail is filled only after the page is fetched, so waitFor polls until the info
        // text is no longer empty.
        assertTrue(TestSite.waitFor(() -> info.getText().length() > 0));
        assertEquals("作者：林远\n播讲：王明\n类别：玄幻奇幻\n状态：连载\n更新时间：2018-09-01", info.getText().toString());
        assertTrue(texts(detail).containsAll(Arrays.asList("星海远航", "听过“星海远航”的用户还听过", "龙城旧事", "云上书院", "刀声")));
        AbsListView same = null;
        // views walks breadth-first and each match overwrites same, so the last AbsListView found
        // in the refresh view's tree is the one checked.
        for (View v : views(detail.findViewById(R.id.refreshView))) if (v instanceof AbsListView) same = (AbsListView) v;
        // Five rows are one header, one section and three books, so position 4 is the third
        // same-type book.
        assertEquals("header, section, 3 books", 5, same.getCount());
        assertEquals("山海异闻", ((Book) same.getItemAtPosition(4)).getName());
    }

    @Test
    public void chapterListPagesAndJumpsWithThePageGroupDialog() {
        Activity main = home();
        ((View) withText(main, "星海远航").getParent()).performClick();
        Activity detail = next(BookDetailActivity.class);
        withText(detail, "章节列表").performClick();
        AbsListView list = detail.findViewById(R.id.book_chapter_lv);
        TextView pageButton = detail.findViewById(R.id.page_btn);
        // The first page holds 50 chapters and the second 10, so the book has 60, which the page
        // groups later show as 1~50 and 51~60.
        assertTrue(TestSite.waitFor(() -> list.getCount() == 50));
        assertEquals("1/2", pageButton.getText().toString());
        detail.findViewById(R.id.next_page_btn).performClick();
        assertTrue(TestSite.waitFor(() -> list.getCount() == 10));
        assertEquals("2/2", pageButton.getText().toString());
        assertTrue(texts(detail).contains("第51集"));

        pageButton.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GridView groups = null;
        for (View v : views(dialog)) if (v instanceof GridView) groups = (GridView) v;
        // groups is assigned in the loop and so is not effectively final, and the lambda needs
        // this final copy.
        GridView grid = groups;
        assertTrue(TestSite.waitFor(() -> textsIn(grid).equals(Arrays.asList("1~50", "51~60"))));
        // Clicking group 0 jumps from page 2 back to page 1, so the count returns to 50 and the
        // button to 1/2.
        groups.performItemClick(null, 0, 0);
        assertTrue(TestSite.waitFor(() -> list.getCount() == 50));
        assertEquals("1/2", pageButton.getText().toString());
    }

    @Test
    public void aRelatedBookOpenedAndLeftKeepsTheFirstBooksChapterList() {
        Activity main = home();
        ((View) withText(main, "星海远航").getParent()).performClick();
        Activity detail = next(BookDetailActivity.class);
        withText(detail, "章节列表").performClick();
        AbsListView list = detail.findViewById(R.id.book_chapter_lv);
        assertTrue(TestSite.waitFor(() -> list.getCount() == 50));
        // The related books are on the intro tab, so the test switches back from the chapter tab
        // before clicking one.
        withText(detail, "小说简介").performClick();
        assertTrue(TestSite.waitFor(() -> texts(detail).contains("龙城旧事")));
        detail.findViewById(R.id.book_detail_relative_book1).performClick();
        Activity related = next(BookDetailActivity.class);
        withText(related, "章节列表").performClick();
        AbsListView relatedList = related.findViewById(R.id.book_chapter_lv);
        // The related book has 12 chapters, which tells its list apart from the first book's 50.
        assertTrue(TestSite.waitFor(() -> relatedList.getCount() == 12));
        related.onBackPressed();
        assertTrue(related.isFinishing());
        // After the related screen is left, the first screen's list still has 50 rows, and its
        // first chapter URL is the first book's, so the second load did not overwrite it.
        assertEquals(50, list.getCount());
        assertEquals(TestSite.URL + "/play/1/1.html", ((Chapter) list.getItemAtPosition(0)).getDetailUrl());
    }

    @Test
    public void anUnknownBookGivesTheRemovedMessage() {
        home();
        // Book 999 is not on the site, so the detail screen should show the removed-book toast
        // instead of the book.
        BookDetailActivity.start(TestSite.URL + "/book/999.html", "无此书");
        next(BookDetailActivity.class);
        assertTrue(TestSite.waitFor(() -> "您访问的小说涉嫌不良内容已被下架！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aScriptGuardedPageIsRepairedInTheWebPage() {
        Activity main = home();
        withText(main, "刀声").performClick();
        Activity detail = next(BookDetailActivity.class);
        // The home entry for this book links to the guarded page, and that URL is passed on in the
        // url extra.
        assertEquals(TestSite.URL + "/guard/book/7.html", detail.getIntent().getStringExtra("url"));
        // The detail screen starts the web page only after the guarded fetch fails to parse, so
        // the test waits for a started activity.
        assertTrue(TestSite.waitFor(() -> shadowOf(detail.getApplication()).peekNextStartedActivity() != null));
        Activity web = next(WebActivity.class);
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(TestSite.URL + "/guard/book/7.html", shadowOf(webView).getLastLoadedUrl());
        // what the page's script does in a browser
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TestSite.URL + "/book/7.html");
        // Loading the real book URL closes the web page, and the detail screen then reads the
        // book, as the author check below shows.
        assertTrue(web.isFinishing());
        TextView info = detail.findViewById(R.id.book_detail_book_info_tv);
        assertTrue(TestSite.waitFor(() -> info.getText().toString().startsWith("作者：吴川")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPageWithSeveralScriptsAndAnEvalIsReadAsUsual() throws Exception {
        // With the setting under diskCacheKey turned off, the page below is put only in the
        // in-memory pageCache.
        SettingsStore.putBoolean(AppConstants.PlayerSettings.diskCacheKey, false);
        String url = TestSite.URL + "/book/3.html";
        CacheEntry page = new CacheEntry();
        // The real page is decoded as GB2312, and two scripts go before </head>: one declares a
        // variable, and the other changes it through eval.
        page.setHtml(new String(new URL(url).openStream().readAllBytes(), "GB2312")
                .replace("</head>", "<script>var n = 1;</script><script>eval('n++')</script></head>"));
        // The entry is stamped with the current time, as a page fetched just now would be.
        page.setTimestamp(System.currentTimeMillis());
        Field cache = SpiderClient.class.getDeclaredField("pageCache");
        cache.setAccessible(true);
        ((LruCache<String, CacheEntry>) cache.get(SpiderClient.getInstance(false))).put(url, page);
        home();
        BookDetailActivity.start(url, "云上书院");
        TextView info = next(BookDetailActivity.class).findViewById(R.id.book_detail_book_info_tv);
        assertTrue(TestSite.waitFor(() -> info.getText().toString().startsWith("作者：周青")));
    }

    /**
     * Unlike texts, this collects every TextView under root in breadth-first order, whether shown
     * or not, so the dialog's group labels compare as an ordered list.
     */
    private static java.util.List<String> textsIn(View root) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (View v : views(root)) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        return texts;
    }
}
