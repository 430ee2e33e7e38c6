/*
 * Runs real chapter downloads through the shared ChapterDownloadManager singleton and records
 * every callback as a string in one list: progress as done/total and state changes as state/code.
 * Each test enqueues a chapter and waits for a given event. It then checks the event order, the
 * play URL the spider filled in, the written file and the manager's bookkeeping. A local HTTP
 * server that pauses partway through the body lets the cancel test stop a download while it is
 * still running.
 */
package com.melsabex.app.hearfun.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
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
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A chapter download as the chapter list starts it (ChapterDownloadManager.enqueueChapter): the
 * play address comes from the site through the spider (what 106), DecodeManager fetches the audio and
 * reports progress and finish to ChapterDownloadManager, whose listeners hear it.
 */
@RunWith(AppTestRunner.class)
public class DecodeDownloadTest {
    /**
     * Holds this test instance's callbacks in the order they arrive; JUnit creates a new instance
     * for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<String>();
    private final ChapterDownloadManager.DownloadListener listener = new ChapterDownloadManager.DownloadListener() {
        public void onDownloadUpdated(ChapterDownloadListViewItem item, int total, int done) {
            events.add("progress " + done + "/" + total);
        }

        public void onDownloadStateChanged(ChapterDownloadListViewItem item, int state, int code) {
            events.add(state + "/" + code);
        }
    };
    /**
     * The manager is a process-wide singleton, so items from earlier tests stay in it; chapter
     * URLs are made unique to keep findItem unambiguous.
     */
    private final ChapterDownloadManager manager = ChapterDownloadManager.getInstance();

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void listen() {
        // Downloads need mounted external storage and a download directory; the temporary folder
        // gives each test its own directory and deletes it afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsStore.putString(BundleKeys.Dirs.downloadDirKey, dir.getRoot().getPath());
        TestSite.bindSpiderService();
        manager.addListener(listener);
    }

    @After
    public void stop() {
        manager.removeListener(listener);
    }

    private Chapter chapter(String detailUrl) {
        Chapter chapter = new Chapter();
        // The random suffix, here and in the query of each detail URL, keeps every chapter
        // distinct across tests that share the singleton manager.
        chapter.setName("第3集" + UUID.randomUUID());
        chapter.setDetailUrl(detailUrl);
        return chapter;
    }

    private void await(final String event) {
        // The assertion message is the whole event list, so a timeout shows what did arrive.
        assertTrue(events.toString(), TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return events.contains(event);
            }
        }));
    }

    @Test
    public void chapterAudioFromTheSiteIsWrittenWithProgressAndFinish() throws Exception {
        Chapter chapter = chapter(TestSite.URL + "/play/2/3.html?" + UUID.randomUUID());
        manager.enqueueChapter("龙城旧事", TestSite.URL + "/book/2.html", chapter);
        await("4/13");
        byte[] served = readAll(new URL(TestSite.URL + "/audio/2/3.wav").openStream());
        // The spider filled in the play address from the chapter page, and it points at the site's
        // audio file.
        assertEquals(TestSite.URL + "/audio/2/3.wav", chapter.getOnlinePlayUrl());
        // ready while the spider finds the play address, queued, running, progress, done
        assertEquals(Arrays.asList("1/14", "3/20", "3/10"), events.subList(0, 3));
        // The last progress report has done equal to total, both the served length, and the finish
        // event follows it.
        assertEquals(Arrays.asList("progress " + served.length + "/" + served.length, "4/13"),
                events.subList(events.size() - 2, events.size()));
        ChapterDownloadListViewItem item = manager.findItem(chapter.getDetailUrl());
        assertArrayEquals(served, Files.readAllBytes(new File(item.getLocalPath()).toPath()));
        // A finished item can still be found by its URL but has left the active list.
        assertFalse(manager.getActiveItems().contains(item));
    }

    @Test
    public void missingChapterPageEndsInErrorInReady() {
        Chapter chapter = chapter(TestSite.URL + "/play/2/99.html?" + UUID.randomUUID());
        manager.enqueueChapter("龙城旧事", TestSite.URL + "/book/2.html", chapter);
        await("2/14");
        // When the chapter page is missing, no play address is set and the item keeps the error
        // status of the ready stage.
        assertNull(chapter.getOnlinePlayUrl());
        assertEquals(ChapterDownloadListViewItem.STATUS_ERROR_IN_READY, manager.findItem(chapter.getDetailUrl()).getStatus());
    }

    @Test
    public void unreachableAudioReportsTheErrorCode() {
        Chapter chapter = chapter(TestSite.URL + "/play/2/4.html?" + UUID.randomUUID());
        // A preset play address skips the spider lookup, which is why the expected list lacks the
        // first event of the successful test; port 9 on loopback is expected to be unreachable.
        chapter.setOnlinePlayUrl("http://127.0.0.1:9/audio/2/4.wav");
        manager.enqueueChapter("龙城旧事", TestSite.URL + "/book/2.html", chapter);
        await("3/12");
        // Compares the whole list, so no progress event may come before the error.
        assertEquals(Arrays.asList("3/20", "3/10", "3/12"), events);
    }

    /** A server that sends the first 1000 bytes, then waits for the test before the rest; honours Range. */
    private static HttpServer trickle(final byte[] body, final CountDownLatch release) throws Exception {
        // Port 0 binds any free loopback port; the caller reads the chosen port back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    // Keeps only the digits of the header, so bytes=1000- resumes at offset 1000
                    // and is answered with 206 and the remaining length.
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                    exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body, from, Math.min(1000, body.length - from));
                    out.flush();
                    // The handler blocks here after the first 1000 bytes are flushed, until the
                    // test counts the latch down or ten seconds pass.
                    release.await(10, TimeUnit.SECONDS);
                    out.write(body, from + 1000, Math.max(0, body.length - from - 1000));
                    out.close();
                } catch (Exception e) {
                    // A write that fails because the client has gone ends up here and only closes
                    // the exchange.
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    @Test
    public void cancelledDownloadStopsLeavesNoFileAndIsForgotten() throws Exception {
        byte[] body = new byte[50000];
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = trickle(body, release);
        try {
            Chapter chapter = chapter(TestSite.URL + "/play/2/6.html?" + UUID.randomUUID());
            chapter.setOnlinePlayUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/b.wav");
            manager.enqueueChapter("龙城旧事", TestSite.URL + "/book/2.html", chapter);
            // The total of 50000 comes from the declared response length and the 1000 from the
            // first flushed chunk, so the download is partway through the body when it is
            // cancelled.
            await("progress 1000/50000");
            ChapterDownloadListViewItem item = manager.findItem(chapter.getDetailUrl());
            manager.cancelDownload(item);
            // Releasing the latch only after the cancel lets the blocked handler finish, and the
            // server stops without waiting ten seconds.
            release.countDown();
            assertTrue(TestSite.waitFor(() -> !new File(item.getLocalPath()).exists()));
            assertNull(manager.findItem(chapter.getDetailUrl()));
            assertFalse(events.contains("4/13"));
        } finally {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
