/*
 * Drives the download manager screen against a small in-process HTTP server whose audio answer
 * stalls after 1000 of 50000 bytes. Each test enqueues chapters through ChapterDownloadManager,
 * opens DownloadManagerActivity, and finds rows and buttons by their text while TestSite.waitFor
 * runs the main looper. Counting down release lets stalled first responses finish, and setting cut
 * before trickle makes them break off instead. A Range request gets the rest at once. Files are
 * compared byte for byte with body, so each resumed download must append exactly where its part
 * ended.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.main.BookBrowseTest;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.fragment.book.ChapterDownloadTest;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.mfday.but.persist.hearfun.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download manager's first tab: running downloads with their pause, resume and retry button;
 * a full storage's message; downloads left running or waiting come back after a restart.
 */
@RunWith(AppTestRunner.class)
public class DownloadManagerTest {
    /**
     * A new folder for each test, handed to freshProcess in setUp.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * The audio bytes; trickle fills them from Random(1), so every test serves the same bytes.
     */
    private final byte[] body = new byte[50000];
    /**
     * Counted down once, by a test or by tearDown; from then on no first response waits.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /**
     * Must be set before the first request arrives; a first response then closes after 1000 bytes.
     */
    private boolean cut;
    /**
     * Decor view of the manager opened most recently; await and findText search under it.
     */
    private View root;

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    /** Audio that stops after its first 1000 bytes (waiting for release, or breaking off when cut is set); honours Range. */
    private void trickle() throws Exception {
        new Random(1).nextBytes(body);
        // Port 0 takes any free port; enqueue reads back the port that was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    // Removing every non-digit turns a header like bytes=1000- into 1000; with no
                    // header the response starts at 0.
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                    // Announces the whole rest, so a first response declares 50000 bytes although
                    // only 1000 come at first; the manager shows that as 2%.
                    exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
                    OutputStream out = exchange.getResponseBody();
                    // A first response sends 1000 bytes now; a range response sends everything
                    // from its start, for example 49000 bytes for from = 1000.
                    int part = from == 0 ? 1000 : body.length - from;
                    out.write(body, from, part);
                    out.flush();
                    if (from == 0 && cut) {
                        exchange.close();
                        return;
                    }
                    // Holds the first response open for up to thirty seconds; if release never
                    // comes, the whole server stops.
                    if (from == 0 && (!release.await(30, TimeUnit.SECONDS))) {
                        exchange.getHttpContext().getServer().stop(0);
                        return;
                    }
                    // Sends the rest after the pause: for a first response, 49000 bytes from
                    // offset 1000; for a range response, nothing, because part already reached the
                    // end.
                    out.write(body, from + part, body.length - from - part);
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        // A cached pool gives each exchange its own thread, so a stalled first response does not
        // hold up range requests or other chapters.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Before
    public void setUp() throws Exception {
        ChapterDownloadTest.freshProcess(dir.getRoot());
        TestSite.bindSpiderService();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Frees any handler still waiting on release, so its thread ends now rather than after
        // thirty seconds.
        release.countDown();
    }

    /**
     * trickle must have run first, since the play address points at its server with the file name
     * n.wav; the detail page is on the site.
     */
    private Chapter enqueue(int n) {
        Chapter chapter = new Chapter();
        chapter.setName("第" + n + "集");
        chapter.setDetailUrl(TestSite.URL + "/play/6/" + n + ".html");
        chapter.setOnlinePlayUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + n + ".wav");
        ChapterDownloadManager.getInstance().enqueueChapter("侠客行路", TestSite.URL + "/book/6.html", chapter);
        return chapter;
    }

    private File file(Chapter chapter) {
        // The item is looked up by detail URL, so the chapter must already have been enqueued.
        return new File(ChapterDownloadManager.getInstance().findItem(chapter.getDetailUrl()).getLocalPath());
    }

    private void openManager() {
        root = Robolectric.buildActivity(DownloadManagerActivity.class).setup().visible().get()
                .getWindow().getDecorView();
    }

    private View await(final String text) {
        // The awaited text doubles as the failure message.
        assertTrue(text, TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return ChapterDownloadTest.findText(root, text) != null;
            }
        }));
        return ChapterDownloadTest.findText(root, text);
    }

    private void awaitDone() {
        TestSite.Condition done = new TestSite.Condition() {
            public boolean met() {
                return ChapterDownloadManager.getInstance().getActiveItems().isEmpty();
            }
        };
        // Two waits in a row allow up to forty seconds.
        assertTrue(TestSite.waitFor(done) || TestSite.waitFor(done));
    }

    @Test
    public void runningDownloadIsPausedAndResumedFromItsRow() throws Exception {
        trickle();
        Chapter chapter = enqueue(1);
        openManager();
        // 1000 of 50000 bytes received is 2%.
        await("2%");
        await("暂停").performClick();
        View resume = await("继续");
        // The server now sends the rest, but the paused download no longer reads it, so half a
        // second later the file still holds 1000 bytes.
        release.countDown();
        Thread.sleep(500);
        assertEquals(1000, file(chapter).length());

        // Resuming asks from byte 1000 and gets the remaining 49000 at once; after that the row's
        // 继续 button is gone.
        resume.performClick();
        awaitDone();
        assertArrayEquals(body, Files.readAllBytes(file(chapter).toPath()));
        assertEquals(null, ChapterDownloadTest.findText(root, "继续"));
    }

    @Test
    public void downloadsLeftRunningOrWaitingComeBackPausedAfterARestartAndGoOnFromTheirParts() throws Exception {
        trickle();
        Chapter chapter = enqueue(2);
        // Chapters 2 and 3 both start and stall after 1000 bytes.
        final File other = file(enqueue(3));
        // the two transfers hold the engine's threads: the third waits, and is paused before it starts
        Chapter waiting = enqueue(4);
        // With no part written, this chapter asks from byte 0 once it is resumed after the
        // restart.
        ChapterDownloadManager.getInstance().pauseDownload(ChapterDownloadManager.getInstance().findItem(waiting.getDetailUrl()));
        final File part = file(chapter);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return part.length() == 1000 && other.length() == 1000;
            }
        }));
        // Runs freshProcess again over the same folder while both parts hold 1000 bytes, so the
        // manager starts over as after a restart.
        ChapterDownloadTest.freshProcess(dir.getRoot());

        openManager();
        // Restored rows show their titles as book|chapter.
        await("侠客行路|第2集");
        await("侠客行路|第4集");
        // Each click turns one row's 继续 into another button, so the next await finds the next
        // paused row; three clicks cover chapters 2, 3 and 4.
        for (int i = 0; i < 3; i++) {
            await("继续").performClick();
        }
        // Chapters 2 and 3 resume from byte 1000 and finish at once, while chapter 4 starts from 0
        // and stalls, leaving one active item until release.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return ChapterDownloadManager.getInstance().getActiveItems().size() == 1;
            }
        }));
        release.countDown();
        awaitDone();
        assertArrayEquals(body, Files.readAllBytes(part.toPath()));
        assertArrayEquals(body, Files.readAllBytes(file(waiting).toPath()));
        // All three chapters belong to one book.
        assertEquals(1, ChapterDownloadManager.getInstance().getBooks().size());
    }

    @Test
    public void aLongPressDeletesAWaitingChapterAndTheRowsLeftKeepTheirButtons() throws Exception {
        trickle();
        BookBrowseTest.stack();
        Chapter waiting = new Chapter();
        waiting.setName("第5集");
        // its page, and with it its play address, is held back
        waiting.setDetailUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/play/6/5.html");
        ChapterDownloadManager.getInstance().enqueueChapter("侠客行路", TestSite.URL + "/book/6.html", waiting);
        enqueue(1);
        openManager();
        await("2%");
        // Climbs from the title to the list's direct child, which is the row view onItemLongClick
        // expects.
        View title = await("侠客行路|第5集"), row = title;
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        // the long press is used up, so no item click opens the book as well
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        // Clicks the first entry of each list in the dialog that the long press opened.
        for (View v : BookBrowseTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof ListView) ((ListView) v).performItemClick(null, 0, 0); // 删除
        }
        // Waits until the waiting chapter's row has left the list.
        assertTrue(TestSite.waitFor(() -> ChapterDownloadTest.findText(root, "侠客行路|第5集") == null));
        // the running chapter's row, shown now by the waiting chapter's views, can be paused
        assertTrue(await("暂停").isEnabled());
    }

    @Test
    public void transferBrokenOffIsNotTakenForDoneAndRetryGoesOnFromItsPart() throws Exception {
        // Set before trickle so that the first response closes after 1000 bytes.
        cut = true;
        trickle();
        Chapter chapter = enqueue(3);
        openManager();
        // A broken transfer shows 重试 and stays active with its 1000-byte part instead of counting
        // as finished.
        View retry = await("重试");
        assertEquals(1, ChapterDownloadManager.getInstance().getActiveItems().size());
        assertEquals(1000, file(chapter).length());

        // The retry sends a Range from byte 1000 and receives the rest.
        retry.performClick();
        awaitDone();
        assertArrayEquals(body, Files.readAllBytes(file(chapter).toPath()));
    }

    @Test
    public void fullStorageShowsItsMessageAndRetryDownloadsOnceThereIsRoom() throws Exception {
        // the book's folder on a file system with no free space
        File folder = new File(dir.getRoot(), "边关烽火");
        Files.createSymbolicLink(folder.toPath(), new File("/proc").toPath());
        ListView list = ChapterDownloadTest.openChapters(9, "边关烽火", 9);
        // A long press on the first chapter row starts its download into the linked folder.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return "手机存储空间不足，请清理存储卡后再试~".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The row's progress bar, read through its showText field, offers 重试.
        assertEquals("重试", ChapterDownloadTest.field(list.getChildAt(0).findViewById(R.id.download_pb), "showText"));

        // File.delete on a symbolic link removes only the link, not /proc, so the retry can write
        // into an ordinary folder at that path.
        assertTrue(folder.delete());
        openManager();
        await("重试").performClick();
        // The retried download puts one file into the folder.
        assertTrue(ChapterDownloadTest.filesIn(folder, 1));
        awaitDone();
    }
}
