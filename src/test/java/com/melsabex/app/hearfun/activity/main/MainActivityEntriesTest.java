/*
 * Tests two screens MainActivity opens besides its tabs. In the first, settings opens the folder
 * picker, and the picked folder is saved to SettingsStore and shown on the settings screen. In the
 * second, settings shows and clears the cache that opening a book fills, and after that, with
 * SpiderClient's static instance field cleared, opening the book fetches it from the site again.
 * nextStarted takes started intents one at a time, findText searches views depth-first whether
 * shown or not, and cached sums file sizes under a folder.
 */
package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.more.FilePathSelectActivity;
import com.melsabex.app.hearfun.activity.more.SettingActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.service.JumpService;
import com.melsabex.app.hearfun.spider.SpiderClient;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Collections;

/** Screens MainActivity opens outside its tabs: settings with the folder picker and the cache, and the playing book. */
@RunWith(AppTestRunner.class)
public class MainActivityEntriesTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    private static Intent nextStarted() {
        // Each call removes the returned intent from the queue, or gives null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The search is depth-first and returns the first TextView with exactly this text, shown or
     * not, or null if there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    @Test
    public void settingsPicksTheDownloadFolderAndShowsIt() {
        TestSite.bindSpiderService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStarted() != null) ;
        main.findViewById(R.id.main_setting_tv).performClick();
        Intent settingIntent = nextStarted();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        TextView pathText = (TextView) setting.findViewById(R.id.download_path_value_tv);
        String oldPath = pathText.getText().toString();
        assertTrue(new File(oldPath).isDirectory());

        // A books folder inside the current download folder gives the picker a known row to
        // choose.
        File books = new File(oldPath, "books");
        books.mkdirs();
        setting.findViewById(R.id.download_path_layout).performClick();
        Intent pickIntent = nextStarted();
        assertEquals(FilePathSelectActivity.class.getName(), pickIntent.getComponent().getClassName());
        FilePathSelectActivity picker = Robolectric.buildActivity(FilePathSelectActivity.class, pickIntent)
                .setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.path_lv);
        // Each row's view is built through the adapter with no recycled view, and the last row
        // showing the folder name is kept; row must be above 0, so the first row is not the match.
        int row = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View item = folders.getAdapter().getView(i, null, folders);
            if (findText(item, "books") != null) {
                row = i;
            }
        }
        assertTrue(row > 0);
        folders.performItemClick(folders, row, row);
        assertEquals(books.getAbsolutePath(),
                ((TextView) picker.findViewById(R.id.current_path_tv)).getText().toString());
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        assertTrue(picker.isFinishing());

        // The chosen folder is saved under downloadDirKey.
        assertEquals(books.getAbsolutePath(), SettingsStore.getString(BundleKeys.Dirs.downloadDirKey, null));
        // The settings screen shows the new path a moment later, so the test waits for it.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return books.getAbsolutePath().equals(pathText.getText().toString());
            }
        }));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void settingsShowsTheCachedPagesAndCoversAndClearsThem() throws Exception {
        // Opening a book fills both the page cache and the image cache under cacheDir.
        Activity main = BookBrowseTest.home();
        ((View) BookBrowseTest.withText(main, "星海远航").getParent()).performClick();
        TextView info = BookBrowseTest.next(BookDetailActivity.class).findViewById(R.id.book_detail_book_info_tv);
        assertTrue(TestSite.waitFor(() -> info.getText().length() > 0));
        File cache = new File(AppConstants.Paths.cacheDir);
        assertTrue(TestSite.waitFor(() -> cached(new File(cache, "spider")) > 0 && cached(new File(cache, "image")) > 0));
        // A 1 MiB file of zeros is added so the size shown starts with 1.
        Files.write(new File(cache, "big").toPath(), new byte[1024 * 1024]);

        main.findViewById(R.id.main_setting_tv).performClick();
        Activity setting = BookBrowseTest.next(SettingActivity.class);
        TextView size = setting.findViewById(R.id.cache_size_value_tv);
        long bytes = cached(cache);
        assertTrue(TestSite.waitFor(() -> size.getText().toString().startsWith("缓存文件:1.")));
        // The size is the bytes in the cache divided by 1048576 and formatted with 0.##; 1100000
        // bytes gives 1.05, shown as 缓存文件:1.05M.
        assertEquals("缓存文件:" + new DecimalFormat("0.##").format(bytes / 1048576.0) + "M", size.getText().toString());

        setting.findViewById(R.id.cache_layout).performClick();
        // Clearing asks for confirmation, and 确定 in the dialog confirms it.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(TestSite.waitFor(() -> "缓存文件:0M".equals(size.getText().toString())));
        // After clearing, no file under the cache folder has any length.
        assertEquals(0, cached(cache));
        // The next visit in a new process (whose spider holds no pages in memory) asks the site again.
        Field spider = SpiderClient.class.getDeclaredField("instance");
        spider.setAccessible(true);
        // SpiderClient's static instance field is set to null by reflection.
        spider.set(null, null);
        // The fetch count is read before the visit, so the wait below needs at least one new
        // request.
        int fetched = TestSite.fetched("/book/1.html");
        ((View) BookBrowseTest.withText(main, "星海远航").getParent()).performClick();
        BookBrowseTest.next(BookDetailActivity.class);
        assertTrue(TestSite.waitFor(() -> TestSite.fetched("/book/1.html") > fetched));
    }

    private static long cached(File file) {
        // A file adds its own length, and a folder adds only what its entries hold.
        long bytes = file.isFile() ? file.length() : 0;
        File[] files = file.listFiles();
        // listFiles gives null for plain files and missing paths, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++) {
            bytes += cached(files[i]);
        }
        return bytes;
    }
}
