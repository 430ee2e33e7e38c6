/*
 * Runs BaiduPcsClient against the PCS endpoints of the local site: uploads through startSync,
 * listings, downloads, deletes and error answers. Each outcome arrives on the listener added in
 * listen and is appended to results. next waits for one more result than it saw on entry and
 * returns that one, so each call pairs with one outcome, in order. Each test instance works in its
 * own remote directory, so files from other tests do not change listing counts. Private members
 * are reached by reflection: buildRequest for raw request types, and the data and error fields of
 * TaskResult.
 */
package com.melsabex.app.hearfun.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.http.HttpEngine;
import com.melsabex.assistant.http.HttpRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import com.melsabex.app.hearfun.AppTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BaiduPcsClient against the PCS stand-in of the local site, with the token the app fetched from
 * the online configuration, its results heard by a registered TransferListener.
 */
@RunWith(AppTestRunner.class)
public class PcsTransferTest {
    /**
     * Appended to by the listener's onResult; next reads it by index, so earlier results keep
     * their positions.
     */
    private final List<TaskResult> results = new ArrayList<TaskResult>();
    /**
     * System.nanoTime makes a new remote directory for each test instance; the listing sizes
     * asserted below depend on it starting empty.
     */
    private final String dir = "/apps/hearfun/tf" + System.nanoTime();
    /**
     * A request id the listener recognises: a progress report for it cancels that task in
     * DecodeManager.
     */
    private static final int CANCELLED = 3131;

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Before
    public void listen() throws Exception {
        // No request is made until the app has fetched a non-empty PCS token from the online
        // configuration.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !RemoteConfig.getBaiduPcsToken().isEmpty();
            }
        }));
        // Only onResult and onTransferProgress act; the other callbacks are left empty.
        BaiduPcsClient.getInstance().addListener(new TransferListener() {
            public void onResult(TaskResult result) {
                results.add(result);
            }

            public void onProgress(int taskId, int progress, int max) {
            }

            public void onTransferProgress(int requestId, long total, long done) {
                // the user cancels this batch once its first file is up
                if (requestId == CANCELLED) {
                    DecodeManager.getInstance(RuntimeEnvironment.getApplication()).cancelTask(requestId);
                }
            }

            public void onTotalSize(long totalSize) {
            }
        });
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
     * ones.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The count is taken on entry, so a result that arrives before the wait starts still counts;
     * the test fails if none arrives within TestSite's wait.
     */
    private TaskResult next() {
        final int n = results.size();
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return results.size() > n;
            }
        }));
        return results.get(n);
    }

    /**
     * Calls the private buildRequest with a numeric type and a value and queues the request on
     * HttpEngine directly; type 102 with an array of paths removes them, as the empty listing
     * after it shows, and type 101 is sent one path.
     */
    private TaskResult request(int type, Object value) throws Exception {
        Method build = BaiduPcsClient.class.getDeclaredMethod("buildRequest", int.class, Object.class);
        build.setAccessible(true);
        HttpEngine.getInstance().enqueue((HttpRequest) build.invoke(BaiduPcsClient.getInstance(), type, value));
        return next();
    }

    /**
     * Returns an ArrayList rather than the fixed-size Arrays.asList view, so the lists passed on
     * can be added to or removed from.
     */
    private static List<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void uploadListDownloadAndDeleteReachTheStandIn() throws Exception {
        BaiduPcsClient client = BaiduPcsClient.getInstance();
        File local = File.createTempFile("upload", ".apk");
        byte[] bytes = "an apk from pcs".getBytes(StandardCharsets.UTF_8);
        Files.write(local.toPath(), bytes);

        // The last argument is the request id; -1 is used wherever the batch is not meant to be
        // cancelled.
        client.startSync(list(local.getPath()), list(dir + "/a.apk"), true, -1);
        TaskResult up = next();
        assertTrue(up.isSuccess());
        assertEquals(dir + "/a.apk", ((PCSFile) get(up, "data")).getPath());

        // One file so far, of the written length, and typed as a file rather than a directory.
        List<PCSFile> files = client.listDirectory(dir);
        assertEquals(1, files.size());
        assertEquals(bytes.length, files.get(0).getSize());
        assertEquals(PCSFile.PCSFILE_TYPE_FILE, files.get(0).getIsdir());

        File down = new File(local.getPath() + ".down");
        client.downloadFiles(list(dir + "/a.apk"), list(down.getPath()));
        assertTrue(next().isSuccess());
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));

        // VersionUpdate builds its download URL from the pcs-prefixed remote path, and a plain URL
        // stream reads back the uploaded bytes from it.
        VersionUpdate update = new VersionUpdate();
        update.setDownloadRemotePath(BaiduPcsClient.pcsPrefix + dir + "/a.apk");
        InputStream in = new URL(update.getFixDownloadUrl()).openStream();
        assertArrayEquals(bytes, in.readAllBytes());
        in.close();

        assertTrue(request(102, new String[]{dir + "/a.apk"}).isSuccess());
        assertEquals(0, client.listDirectory(dir).size());
    }

    @Test
    public void aMissingFirstFileOfABatchIsSkippedWithItsRemotePath() throws Exception {
        // Only the second local file exists, because the first path has .gone appended; the
        // batch's one result therefore carries b.apk's remote path.
        File b = File.createTempFile("second", ".apk");
        BaiduPcsClient.getInstance().startSync(list(b.getPath() + ".gone", b.getPath()),
                list(dir + "/a.apk", dir + "/b.apk"), true, -1);
        assertEquals(dir + "/b.apk", ((PCSFile) get(next(), "data")).getPath());
    }

    @Test
    public void aBatchEndedByAnErrorOrACancelLeavesNothingToTheNextUpload() throws Exception {
        BaiduPcsClient client = BaiduPcsClient.getInstance();
        String a = File.createTempFile("first", ".apk").getPath();
        // the stand-in refuses a path outside /apps
        client.startSync(list(a, a), list(dir + "/a.apk", "/outside/b.apk"), true, -1);
        // The second remote path lies outside /apps, so this batch ends with a failed result.
        assertFalse(next().isSuccess());
        // The next single upload's result names c.apk, so nothing from the failed batch is carried
        // into it.
        client.startSync(list(a), list(dir + "/c.apk"), true, -1);
        assertEquals(dir + "/c.apk", ((PCSFile) get(next(), "data")).getPath());

        // With request id CANCELLED the listener cancels on the first progress report; the wait
        // for four entries lets this batch settle before the next upload, whose result must then
        // name f.apk.
        client.startSync(list(a, a), list(dir + "/d.apk", dir + "/e.apk"), true, CANCELLED);
        assertTrue(TestSite.waitFor(() -> client.listDirectory(dir).size() == 4));
        client.startSync(list(a), list(dir + "/f.apk"), true, -1);
        assertEquals(dir + "/f.apk", ((PCSFile) get(next(), "data")).getPath());
    }

    @Test
    public void pcsErrorAnswersComeBackAsBaiduPCSError() throws Exception {
        BaiduPcsClient client = BaiduPcsClient.getInstance();
        // Downloading a path that was never uploaded gives a failed result whose error field is a
        // BaiduPCSError holding the site's message.
        client.downloadFiles(list(dir + "/missing.apk"), list(File.createTempFile("missing", ".apk").getPath()));
        TaskResult missing = next();
        assertFalse(missing.isSuccess());
        assertEquals("file does not exist", ((BaiduPCSError) get(missing, "error")).getError_msg());

        // A raw type 101 request for a path outside /apps is answered with the invalid-name error.
        TaskResult invalid = request(101, "/outside/apps");
        assertFalse(invalid.isSuccess());
        assertEquals("file name is invalid", ((BaiduPCSError) get(invalid, "error")).getError_msg());

        assertNull(client.listDirectory(dir + "/none"));
        assertEquals("http://x/a.apk", client.toDownloadUrl("http://x/a.apk"));
    }
}
