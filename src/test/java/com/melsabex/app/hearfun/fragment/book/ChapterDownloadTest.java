/*
 * Opens BookDetailActivity for a book page on the local site, waits for its chapter rows, and
 * starts downloads either with a long press on one row or with the shown "下载" text in the title
 * bar. Results are checked by counting files of 8044 bytes in the book's folder under a temporary
 * download directory. Before each test the three download singletons are cleared by reflection,
 * external storage is reported mounted, and the download folder is saved in settings. After that
 * the spider service is bound, so the chapter list can load.
 */
package com.melsabex.app.hearfun.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.assistant.download.DecodeManager;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Chapter downloads started from a book's chapter list: a long press on a row, the title bar's
 * download button for the page shown. Files land in the folder the settings' folder picker stored.
 */
@RunWith(AppTestRunner.class)
public class ChapterDownloadTest {
    /**
     * A new folder for each test, deleted by JUnit afterwards, so file counts start from zero.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    /** A new process: the app's download singletons start again from the stored rows. */
    public static void freshProcess(File downloadDir) throws Exception {
        // Throws NoSuchFieldException if any of the three classes lacks a static field named
        // instance.
        for (Class<?> c : new Class<?>[]{ChapterDownloadManager.class, DecodeManager.class, DataService.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Storage is reported mounted and the folder is saved in settings before any manager is
        // built again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsStore.putString(BundleKeys.Dirs.downloadDirKey, downloadDir.getPath());
    }

    @Before
    public void setUp() throws Exception {
        freshProcess(dir.getRoot());
        // Chapter lists are read through the spider service, bound after the reset.
        TestSite.bindSpiderService();
    }

    /**
     * Reads a private field declared directly on the object's runtime class; the tests use it for
     * the progress ring's showText and progress.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly; isShown also
     * checks the ancestors, so text inside a hidden parent is never returned.
     */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the folder holds exactly count files of 8044 bytes each; a missing folder, a
     * different count or a partly written file keeps it waiting, and it returns false on time-out.
     */
    public static boolean filesIn(final File folder, final int count) {
        return TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                File[] files = folder.listFiles();
                if (files == null || files.length != count) {
                    return false;
                }
                for (File f : files) {
                    if (f.length() != 8044) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Opens the book's chapter tab and waits for its rows. */
    public static ListView openChapters(int book, String name, final int rows) {
        // The book is addressed by its page on the local site, /book/<book>.html, with the given
        // name as its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(AppConstants.IntentKeys.URL, TestSite.URL + "/book/" + book + ".html")
                .putExtra(AppConstants.IntentKeys.NAME, name)
                .putExtra(AppConstants.IntentKeys.BY_URL_OR_ID, 1);
        Activity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.book_chapter_lv);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                // Waits for both the adapter count and at least one laid-out child, because the
                // tests then take rows with getChildAt.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0;
            }
        }));
        return list;
    }

    @Test
    public void longPressOnAChapterDownloadsItWithItsRingShowingProgress() throws Exception {
        // Book 4 has six chapters; row 2 is the third, whose play URL /play/4/3.html is looked up
        // below.
        ListView list = openChapters(4, "山海异闻", 6);
        View row = list.getChildAt(2);
        // The listener is called directly with position and id 2, as a long press on the third row
        // would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 2);

        assertTrue(filesIn(new File(dir.getRoot(), "山海异闻"), 1));
        final View ring = row.findViewById(R.id.download_pb);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                try {
                    return "已下载".equals(field(ring, "showText"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }));
        assertEquals(100, field(ring, "progress"));
        // the engine's progress of a 40 MB file, three quarters done
        ChapterDownloadManager.getInstance().onDecodeProgress(0, 40000000, 30000000,
                ChapterDownloadManager.getInstance().findItem(TestSite.URL + "/play/4/3.html").getDownloadTask());
        // 30000000 done out of 40000000 bytes is 75 percent; the ring follows the manager's
        // progress callback for this chapter's task even after the download is complete.
        assertEquals(75, field(ring, "progress"));
        // The completion toast starts with the book name, a bar and the chapter name, and the
        // saved file's name starts with the chapter name and an underscore.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("山海异闻|第3集已下载完成"));
        assertTrue(new File(dir.getRoot(), "山海异闻").listFiles()[0].getName().startsWith("第3集_"));
    }

    @Test
    public void titleBarDownloadButtonQueuesThePageOfChapters() throws Exception {
        // Book 13 lists four chapters, so queuing the shown page should produce four files.
        ListView list = openChapters(13, "岳传", 4);
        findText(list.getRootView(), "下载").performClick();

        assertTrue(filesIn(new File(dir.getRoot(), "岳传"), 4));
        // a file is whole a moment before the engine reports its chapter done
        assertTrue(TestSite.waitFor(() -> ChapterDownloadManager.getInstance().getBooks().size() == 1
                && ChapterDownloadManager.getInstance().getBooks().get(0).getChapterList().size() == 4));
    }
}
