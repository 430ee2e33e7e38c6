/*
 * Tests browsing from the main screen against TestSite: the home tab with its slide, the week and
 * category lists with paging and the category popup, search with the word filter, and a cached
 * home answer read from disk. Remote config values are fed in as JSON before the screen opens and
 * cleared after each test. The public static helpers are shared with the other screen tests. home
 * opens MainActivity and waits for content, next builds whatever activity was started last, and
 * views, texts and withText search a view tree. stack must run before each test so the app's
 * ActivityStack follows the test's new application.
 */
package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.util.FileUtil;
import com.melsabex.app.hearfun.view.SlideShowView;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.ExpandEditText;
import org.ixrotor.common.util.HashUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the site's books from the main screen: home tab, category lists, search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BookBrowseTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void freshStack() {
        stack();
    }

    /** The app's activity stack outlives the test's application: it is given the new one. */
    public static void stack() {
        ActivityStack stack = ActivityStack.getInstance();
        // Each pass destroys the current activity until the stack reports none, which empties
        // activities left by an earlier test.
        for (Activity a; (a = stack.getCurrentActivity()) != null; ) stack.onActivityDestroyed(a);
        // Registering the stack as lifecycle callbacks on this test's application lets it see the
        // activities built from here on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(stack);
    }

    @After
    public void dropParams() {
        // Config values pushed by one test would otherwise stay cached and change the next test's
        // screens.
        RemoteConfig.clearCache();
    }

    @Test
    public void homeTabShowsWeekAndCategoryRecommendationsAndABookSlide() throws Exception {
        // The single slide opens a book: openType is 3, and its params hold a number, the book
        // name and the book URL, separated by commas.
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(RemoteConfig.ConfigKeys.slideAdsKey,
                "[{'imgUri':'" + TestSite.URL + "/cover/1.png','openType':3,'title':'星海远航','params':'1,星海远航,"
                        + TestSite.URL + "/book/1.html'}]"));
        Activity main = home();
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("本周推荐", "星海远航", "剑影江湖", "玄幻奇幻",
                "云上书院", "武侠小说", "侠客行路")));
        for (View v : views(main.findViewById(R.id.refreshView))) {
            // Six rows are the slide row, the week row and four category rows, and any AbsListView
            // in the tree must have that count.
            if (v instanceof AbsListView) assertEquals("slides, week, 4 categories", 6, ((AbsListView) v).getCount());
        }
        View slide = null;
        for (View v : views(main.getWindow().getDecorView())) {
            // The slide is recognised by the simple class name of its tag, and the last match in
            // the tree is kept.
            if (v.getTag() != null && v.getTag().getClass().getSimpleName().equals("SlideAds")) slide = v;
        }
        assertNotNull(slide);
        slide.performClick();
        // Clicking the slide starts BookDetailActivity with the URL taken from the slide's params.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TestSite.URL + "/book/1.html", detail.getStringExtra(AppConstants.IntentKeys.URL));
    }

    @Test
    public void slideShowLaidOutBeforeItsSlidesThenStartedAgainAfterRelease() {
        // A plain activity hosts the view, so the slide show is tested apart from the main screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        SlideShowView show = new SlideShowView(screen);
        screen.setContentView(show);
        // Idling first lays the view out before any slide exists, which is the order this test
        // covers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        show.addSlideAd(R.drawable.ic_app, "1");
        show.addSlideAd(R.drawable.ic_app, "2");
        show.start(true);
        show.release();
        // Starting, releasing and starting again, then running 8.5 seconds of clock, must leave
        // the pager on the item of a single autoplay chain.
        show.start(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(8500));
        assertEquals("one autoplay chain", 1002, ((ViewPager) show.getChildAt(0)).getCurrentItem());
    }

    @Test
    public void categoryPagesThroughAndSwitchesWithThePopup() throws Exception {
        // Three categories are set, and the third points at a search URL, which the popup later
        // uses to show an empty list.
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(RemoteConfig.ConfigKeys.bookCategoriesKey,
                "[{'name':'玄幻奇幻','url':'" + TestSite.URL + "/category/1_1.html'},{'name':'武侠小说','url':'"
                        + TestSite.URL + "/category/2_1.html'},{'name':'新书','url':'" + TestSite.URL + "/search.asp?searchword=x'}]"));
        Activity main = home();
        View more = main.findViewById(R.id.book_city_categoryrecommend_more_tv);
        more.performClick();
        Activity category = next(CategoryDetailActivity.class);
        AbsListView list = category.findViewById(R.id.category_lv);
        // The first page has three books, one pull up adds the fourth, and a second pull up gets
        // the no-more-data toast.
        assertTrue(TestSite.waitFor(() -> list.getCount() == 3));
        assertEquals("玄幻奇幻", ((TextView) category.findViewById(R.id.TitleTv)).getText().toString());
        pullUp(category.findViewById(R.id.refreshView));
        assertTrue(TestSite.waitFor(() -> list.getCount() == 4));
        pullUp(category.findViewById(R.id.refreshView));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        category.findViewById(R.id.TitleTv).performClick();
        View grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content may be the list itself or contain one, and any list found inside
        // replaces it.
        AbsListView cats = grid instanceof AbsListView ? (AbsListView) grid : null;
        for (View v : views(grid)) if (v instanceof AbsListView) cats = (AbsListView) v;
        // Position 1 is the second category, so the title and the list switch to it.
        cats.performItemClick(null, 1, 1);
        assertTrue(TestSite.waitFor(() -> texts(category).contains("侠客行路")));
        assertEquals(3, list.getCount());
        assertEquals("武侠小说", ((TextView) category.findViewById(R.id.TitleTv)).getText().toString());
        // a category with no books empties the list
        category.findViewById(R.id.TitleTv).performClick();
        // Position 2 is the third category, whose search returns no books.
        cats.performItemClick(null, 2, 2);
        assertTrue(TestSite.waitFor(() -> list.getCount() == 0));
    }

    @Test
    public void weekRecommendListShowsTheHomePagesWeekBooks() {
        Activity main = home();
        main.findViewById(R.id.book_city_weekrecommend_more_tv).performClick();
        Activity week = next(CategoryDetailActivity.class);
        AbsListView list = week.findViewById(R.id.category_lv);
        // The count is read without waiting.
        assertEquals(5, list.getCount());
        assertEquals("本周推荐", ((TextView) week.findViewById(R.id.TitleTv)).getText().toString());
        assertTrue(texts(week).containsAll(Arrays.asList("星海远航", "龙城旧事")));
    }

    @Test
    public void searchPagesToTheLastPageAndBlocksFilteredWords() throws Exception {
        // The filter holds one word, and version is given as -2.
        UmengFileUpdater.getInstance().updateFromJson(new JSONObject().put(RemoteConfig.ConfigKeys.keyWordFilterKey,
                "{'version':-2,'words':['禁书']}"));
        Activity main = home();
        main.findViewById(R.id.main_search_tv).performClick();
        Activity search = next(BookSearchActivity.class);
        EditText edit = search.findViewById(R.id.TitleSearchEt);
        AbsListView list = search.findViewById(R.id.search_result_lv);

        edit.setText("一本禁书");
        // onEditorAction with IME_ACTION_SEARCH acts as pressing the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query contains the filtered word, so the search is refused with this toast.
        assertEquals("您搜索的关键词中包含国家法律法规不允许的词汇，不予搜索，请谅解！", ShadowToast.getTextOfLatestToast());

        edit.setText("王明");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The narrator's name matches three books on the first page and one more on the second.
        assertTrue(TestSite.waitFor(() -> list.getCount() == 3));
        pullUp(search.findViewById(R.id.refreshView));
        assertTrue(TestSite.waitFor(() -> list.getCount() == 4));
        assertTrue(texts(search).contains("水浒夜话"));
        pullUp(search.findViewById(R.id.refreshView));
        // The result of waitFor is not asserted, and the two assertions after it check the toast
        // and that the list stayed at four.
        TestSite.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());

        // a clear icon given as the field's right drawable is the one shown
        ExpandEditText field = new ExpandEditText(search, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableRight, "@drawable/ic_app").build());
        // Focus and then text make the field show its clear icon, which is the right compound
        // drawable at index 2.
        field.onFocusChange(field, true);
        field.setText("王明");
        assertEquals(R.drawable.ic_app, shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void aCategoryRecommendationNamingNoCategoryTakesNoOtherCategory() {
        // The cache file name is SPIDER_CACHE followed by the hash of the home URL, a '|' and the
        // recommendation method name.
        File answer = new File(AppConstants.Paths.SPIDER_CACHE + HashUtil.hash(AppConstants.ApiConstants.ApiDefaults.home56Url
                + '|' + AppConstants.ApiConstants.ApiMethods.homePageRecommendMethod));
        // a stale answer on disk: shown, then fetched again
        FileUtil.writeFile(answer.getPath(), "{\"timestamp\":1,\"html\":\"{'week_recommend_books':[{'name':'旧日好书'}],"
                + "'categories':[{'name':'玄幻奇幻'},{'name':'武侠小说'}],'category_recommends':[{'category_name':'新书上架',"
                + "'category_books':[]},{'category_name':'玄幻奇幻','category_books':[]}]}\"}", false);
        TestSite.bindSpiderService();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(TestSite.waitFor(() -> texts(main).contains("旧日好书")));
        assertTrue(texts(main).contains("玄幻奇幻"));
        // Only the recommendation whose name is a listed category is shown, so the second
        // category's name must not appear.
        assertFalse(texts(main).contains("武侠小说"));
        // The file is deleted so later tests do not start from this stale answer.
        answer.delete();
    }

    // ---- helpers ----

    public static Activity home() {
        // The spider service is bound before MainActivity is built, and the test waits until the
        // first home book is shown.
        TestSite.bindSpiderService();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(TestSite.waitFor(() -> texts(main).contains("星海远航")));
        return main;
    }

    public static Activity next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each call takes the next
        // started screen in turn.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent, so it gets the same extras the app put
        // in.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Idling the main looper runs the work the new screen posted during setup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        // The list grows while it is walked, so an index loop is used, and children are visited
        // level by level, breadth-first.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) all.add(g.getChildAt(j));
            }
        }
        return all;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(activity.getWindow().getDecorView())) {
            // Only shown TextViews count, so texts on hidden tabs or collapsed views are left out.
            if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    public static View withText(Activity activity, String text) {
        for (View v : views(activity.getWindow().getDecorView())) {
            // The first shown TextView with exactly this text is returned, in breadth-first order.
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        }
        // No match fails the test at once, naming the missing text.
        throw new AssertionError("no view shows " + text);
    }

    /** The user's drag upwards at the end of a list: load more. */
    public static void pullUp(View refreshView) {
        // All four events share the down time t, and each event time is 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 500 and moves up to 100 and then 0, a 500-pixel drag upward at
        // x 100.
        int[] ys = {500, 100, 0};
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}
