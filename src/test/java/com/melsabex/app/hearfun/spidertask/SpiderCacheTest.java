/*
 * Tests the spider's two caches through screens that BookBrowseTest's helpers open. The first test
 * plants an old disk answer for the home recommendations, checks that MainActivity shows it, and
 * then waits for the file to be rewritten from the site. The second turns the disk cache off,
 * opens the category list twice and checks that the site served its page no more times in the
 * second round.
 */
package com.melsabex.app.hearfun.spidertask;

import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.home;
import static com.melsabex.app.hearfun.activity.main.BookBrowseTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.main.BookBrowseTest;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.util.FileUtil;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.HashUtil;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The spider's caches: answers on disk (a stale one shown, then refreshed) and pages in memory. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpiderCacheTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void freshStack() {
        BookBrowseTest.stack();
    }

    @Test
    public void aStaleDiskAnswerIsShownThenRefreshed() throws Exception {
        String home = AppConstants.ApiConstants.ApiDefaults.home56Url;
        // Same naming as the app's disk cache: the hash of the home URL, '|' and the method name.
        File file = new File(AppConstants.Paths.SPIDER_CACHE
                + HashUtil.hash(home + '|' + AppConstants.ApiConstants.ApiMethods.homePageRecommendMethod));
        // A timestamp of 1 makes the answer as old as it can be.
        FileUtil.writeFile(file.getPath(), "{\"timestamp\":1,\"html\":\"{'week_recommend_books':[{'name':'旧日好书',"
                + "'detailUrl':'" + TestSite.URL + "/book/1.html'}],'categories':[],'category_recommends':[]}\"}", false);

        TestSite.bindSpiderService();
        Activity stale = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(TestSite.waitFor(() -> BookBrowseTest.texts(stale).contains("旧日好书")));
        // Passes once the site's book is in the file and the old timestamp is gone, showing the
        // answer was refreshed.
        assertTrue(TestSite.waitFor(() -> read(file).contains("星海远航") && !read(file).contains("\"timestamp\":1,")));

        home();
    }

    @Test
    public void aPageIsFetchedOnceWhileInMemory() throws Exception {
        // With the disk cache off, only the in-memory cache can spare the second fetch.
        SettingsStore.putBoolean(AppConstants.PlayerSettings.diskCacheKey, false);
        int fetchedBefore = 0;
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                // Counted after the first round, so any fetch in the second round would change the
                // count.
                fetchedBefore = TestSite.fetched("/category/1_1.html");
            }
            home().findViewById(R.id.book_city_categoryrecommend_more_tv).performClick();
            AbsListView list = next(CategoryDetailActivity.class).findViewById(R.id.category_lv);
            assertTrue(TestSite.waitFor(() -> list.getCount() == 3));
        }
        // Proves the first round reached the site, so the equality below is meaningful.
        assertTrue(fetchedBefore > 0);
        assertEquals(fetchedBefore, TestSite.fetched("/category/1_1.html"));
    }

    private static String read(File file) {
        // Any failure, such as a missing file, gives "" so the polling above keeps waiting.
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
