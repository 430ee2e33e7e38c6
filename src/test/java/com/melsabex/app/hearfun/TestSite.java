package com.melsabex.app.hearfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.melsabex.app.hearfun.service.SpiderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Test host: the local stand-in site (stubs/server/site.py) at the address the build's setting
 * hearfun.site names (127.0.0.1:8056 unless -Dsite.port says otherwise), started once per JVM; the host's part of binding SpiderService; and a wait
 * that runs the main looper until the app's background work has answered.
 */
public final class TestSite {
    public static final String URL = System.getProperty("hearfun.site", "http://127.0.0.1:8056");
    private static Process server;

    private TestSite() {
    }

    public static synchronized void start() {
        System.setProperty("umeng.onlineconfig.url", URL + "/onlineconfig");
        if (server != null || answers()) {
            return;
        }
        try {
            server = new ProcessBuilder("python3", "stubs/server/site.py", URL.substring(URL.lastIndexOf(':') + 1))
                    .redirectErrorStream(true).redirectOutput(new File("target/site.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    server.destroy();
                }
            });
            for (int i = 0; i < 100 && !answers(); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + "/onlineconfig").openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** What a device does when the app binds SpiderService: hands the service's binder to the binder. */
    public static void bindSpiderService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpiderService.class),
                Robolectric.setupService(SpiderService.class).onBind(null));
    }

    /** How many GETs of this path the site has answered so far (its log, target/site.log). */
    public static int fetched(String path) {
        int fetched = 0;
        try {
            for (String line : Files.readAllLines(new File("target/site.log").toPath())) {
                if (line.contains("GET " + path + " ")) fetched++;
            }
        } catch (IOException e) {
            return 0;
        }
        return fetched;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
