/*
 * Downloads three chapters of one book through ChapterDownloadManager, waits until their files
 * exist and nothing is active, then opens DownloadedChapterActivity with the intent its start
 * method issued. Playback is checked by starting PlayService by hand. A media info provider on
 * ShadowMediaPlayer records each data source the player is given. The other tests enqueue a fourth
 * chapter while the list is open, and delete every chapter in edit mode.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.fragment.book.ChapterDownloadTest;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.service.PlayService;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded book's chapters: one plays from its file, its name shown whole; one that finishes
 * while the list is open shows up; the selected ones are deleted.
 */
@RunWith(AppTestRunner.class)
public class DownloadedChapterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Data sources the player was given, in order; filled by the provider set in setUp.
     */
    private final List<Object> sources = new ArrayList<Object>();
    /**
     * The three chapters openDownloaded enqueued, used to check afterwards that their items are
     * gone.
     */
    private final List<Chapter> chapters = new ArrayList<Chapter>();

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void setUp() throws Exception {
        ChapterDownloadTest.freshProcess(dir.getRoot());
        TestSite.bindSpiderService();
        // Every data source is recorded and reported as 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    sources.add(ChapterDownloadTest.field(source, "dataSource"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Downloads three chapters of one book and opens its downloaded chapters. */
    private View openDownloaded() {
        for (int n = 1; n <= 3; n++) {
            Chapter chapter = new Chapter();
            chapter.setName("第" + n + "集");
            // Indices 0 to 2 for chapters 1 to 3.
            chapter.setIndex(n - 1);
            // Only the detail page is set, with no play address.
            chapter.setDetailUrl(TestSite.URL + "/play/12/" + n + ".html");
            ChapterDownloadManager.getInstance().enqueueChapter("水浒夜话", TestSite.URL + "/book/12.html", chapter);
            chapters.add(chapter);
        }
        // First waits for three files in the book's folder, then for no active item.
        assertTrue(ChapterDownloadTest.filesIn(new java.io.File(dir.getRoot(), "水浒夜话"), 3));
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return ChapterDownloadManager.getInstance().getActiveItems().isEmpty();
            }
        }));
        // start issues the intent through the app, and Robolectric only records it, so the intent
        // is taken from the shadow and used to build the activity.
        DownloadedChapterActivity.start(false, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadedChapterActivity.class, open).setup().visible().get()
                .getWindow().getDecorView();
    }

    /**
     * Native graphics give real text layout, so the ellipsis count below is actually measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedChapterPlaysFromItsFile() {
        View root = openDownloaded();
        ListView list = (ListView) root.findViewById(R.id.single_lv);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent start;
        // Started services are taken in order until the PlayService play intent turns up; any
        // earlier ones are skipped.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PlayService.ACTION_PLAY_SERVICE.equals(start.getAction()));
        // Robolectric does not run started services, so PlayService is built with that intent and
        // sent one start command.
        Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1);
        // Its result is not asserted; the next check fails instead if nothing was recorded.
        TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !sources.isEmpty();
            }
        });
        String file = ChapterDownloadManager.getInstance().findItem(((Chapter) list.getAdapter().getItem(1)).getDetailUrl()).getLocalPath();
        // Exactly one source: the local file of the chapter at position 1.
        assertEquals("[" + file + "]", sources.toString());
        // the row of the playing chapter shows its whole name
        String playing = ((Chapter) list.getAdapter().getItem(1)).getName() + "【正在播放】";
        assertTrue(TestSite.waitFor(() -> ChapterDownloadTest.findText(root, playing) != null));
        // No ellipsized characters on the first line means the name is shown whole.
        assertEquals(0, ((TextView) ChapterDownloadTest.findText(root, playing)).getLayout().getEllipsisCount(0));
        // in edit mode the playing chapter is not selected, so the group delete leaves it
        ChapterDownloadTest.findText(root, "编辑").performClick();
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 1 is the playing chapter; the label counts one selection, the chapter at position 0.
        ChapterDownloadTest.findText(root, "删除（1）").performClick();
        ChapterDownloadTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        assertEquals(2, list.getAdapter().getCount());
        // The playing row survives with the same text.
        assertEquals(playing, ((TextView) ChapterDownloadTest.findText(root, playing)).getText().toString());
    }

    @Test
    public void chapterFinishedWhileTheListIsOpenShowsUpThere() {
        ListView list = (ListView) openDownloaded().findViewById(R.id.single_lv);
        Chapter chapter = new Chapter();
        chapter.setName("第4集");
        chapter.setDetailUrl(TestSite.URL + "/play/12/4.html");
        ChapterDownloadManager.getInstance().enqueueChapter("水浒夜话", TestSite.URL + "/book/12.html", chapter);
        // The list grows to four once the fourth download finishes.
        assertTrue(TestSite.waitFor(() -> list.getCount() == 4));
    }

    @Test
    public void selectedChaptersAreDeletedAndTheEmptyBookLeaves() {
        View root = openDownloaded();
        ChapterDownloadTest.findText(root, "编辑").performClick();
        ChapterDownloadTest.findText(root, "全选").performClick();
        ChapterDownloadTest.findText(root, "删除（3）").performClick();
        ChapterDownloadTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        // Its result is not asserted; the checks below cover it.
        TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return ChapterDownloadManager.getInstance().getBooks().isEmpty();
            }
        });
        for (Chapter chapter : chapters) {
            // Each deleted chapter is gone from the manager.
            assertNull(ChapterDownloadManager.getInstance().findItem(chapter.getDetailUrl()));
        }
        assertEquals(0, ((ListView) root.findViewById(R.id.single_lv)).getAdapter().getCount());
        assertTrue(ChapterDownloadManager.getInstance().getBooks().isEmpty());
    }
}
