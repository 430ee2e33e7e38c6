/*
 * Runs a second local server process that serves the online parameters from a JSON file the test
 * rewrites, and points the app's configuration URL at it for the whole class. Tests either let
 * MainActivity start and wait for its first fetch, or fetch before any activity exists. They then
 * rewrite the file and trigger a refresh task, counting finished refresh tasks through a
 * registered TaskListener to know when an answer has been handled. The checks cover the prompt
 * shown once per version, the forced prompt, the force rules of VersionUpdate, and the download,
 * signature check and installer hand-off of the update file.
 */
package com.melsabex.app.hearfun.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.view.DownloadDialog;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.mfday.but.persist.hearfun.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The version update offered by the online configuration: the site stand-in serves the online
 * params from a file of this test (site.py --config), the app fetches them at start and on each
 * refresh (LaunchService's task), and MainActivity hears the parsed update.
 */
@RunWith(AppTestRunner.class)
public class VersionUpdateTest {
    /**
     * Rewriting this file is what changes the served parameters between fetches.
     */
    private static final File CONFIG = new File("target/tf-online-config.json").getAbsoluteFile();
    /**
     * The minimal config: a non-empty token, which start() waits to see so it knows the fetch made
     * at launch has been handled.
     */
    private static final String BASE = "{\"pcs_token\":\"local-test-token\"}";
    private static String configUrl;
    private static Process server;
    private ActivityController<MainActivity> controller;
    /**
     * Counts finished refresh tasks; refresh() compares the count before and after.
     */
    private int updates;

    @BeforeClass
    public static void site() throws Exception {
        TestSite.start();
        write(BASE);
        // The config server listens 1000 above the site's port; for example a site on :8080 gives
        // :9080.
        String port = String.valueOf(Integer.parseInt(TestSite.URL.substring(TestSite.URL.lastIndexOf(':') + 1)) + 1000);
        configUrl = "http://127.0.0.1:" + port + "/onlineconfig";
        server = new ProcessBuilder("python3", "stubs/server/site.py", port, "--config", CONFIG.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/tf-site.log")).start();
        // Polls up to 100 times until the server answers 200; only a failed connection sleeps 100
        // ms between tries.
        for (int i = 0; i < 100; i++) {
            try {
                if (((HttpURLConnection) new URL(configUrl).openConnection()).getResponseCode() == 200) {
                    break;
                }
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // Set once the server is up, so the app fetches its parameters from here; siteBack
        // restores the site's own address.
        System.setProperty("umeng.onlineconfig.url", configUrl);
    }

    @AfterClass
    public static void siteBack() {
        server.destroy();
        System.setProperty("umeng.onlineconfig.url", TestSite.URL + "/onlineconfig");
    }

    @After
    public void tearDown() throws Exception {
        // Restoring the base config and destroying the activity keep one test's update from being
        // served or shown in the next test.
        write(BASE);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void write(String json) throws Exception {
        FileOutputStream out = new FileOutputStream(CONFIG);
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Starts the launcher, waits for the start's own fetch, then serves this update. */
    private MainActivity start(JSONObject update) throws Exception {
        TestSite.bindSpiderService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !RemoteConfig.getBaiduPcsToken().isEmpty();
            }
        }));
        serve(update);
        return controller.get();
    }

    /** Serves this update from the next fetch on, and counts the answers of the fetches. */
    private void serve(JSONObject update) throws Exception {
        // The update is stored as a JSON string inside the config, not as a nested object.
        write(new JSONObject(BASE).put(RemoteConfig.ConfigKeys.versionUpdateKey, update.toString()).toString());
        // Each call registers one more listener; the first test writes its next version with
        // write() directly, and its single listener keeps counting.
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).register(new TaskListener() {
            public void onTaskResult(Task task) {
                if (AppConstants.TaskGroups.TaskNames.updateUmengDynamicParams.equals(task.getTaskName())) {
                    updates++;
                }
            }

            public String getServiceName() {
                return "tf";
            }
        });
    }

    private boolean refresh() {
        final int before = updates;
        // Posts the same refresh task the app uses, then waits until a listener has counted one
        // more result.
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.updateUmengDynamicParams, null, 17, 1, 1);
        return TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return updates > before;
            }
        });
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed latest dialog reads as none.
        return d != null && d.isShowing() ? d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Buttons are addressed by their index in the button bar: in these tests 0 starts the download
     * and 1 closes the prompt.
     */
    private static void press(Dialog d, int button) {
        ((ViewGroup) d.findViewById(R.id.ed_buttons)).getChildAt(button).performClick();
    }

    /**
     * Every version downloads the same site file, so the download test expects that file's length.
     */
    private static JSONObject update(int version) throws Exception {
        return new JSONObject().put("version", version).put("update_words", "v" + version + " is out")
                .put("download_url", TestSite.URL + "/audio/1/1.wav");
    }

    @Test
    public void newerVersionAnsweredBeforeTheHomeScreenPromptsOncePerVersion() throws Exception {
        // The answer is served and handled before any MainActivity exists, so nothing can be shown
        // yet.
        serve(update(999));
        assertTrue(refresh());
        assertNull(shownDialog());
        // The activity set up after the answer shows the prompt during setup, with no further
        // fetch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = shownDialog();
        assertEquals("v999 is out", text(dialog, R.id.ed_message));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_alert_dialog_title_update),
                text(dialog, R.id.ed_title));
        // Showing the prompt records 999 as the last version offered.
        assertEquals(999, SettingsStore.getInt("update_tip", -1));
        press(dialog, 1);
        assertFalse(dialog.isShowing());

        // The same version is not offered a second time.
        assertTrue(refresh());
        assertNull(shownDialog());

        // A newer version is prompted again even though 999 was recorded.
        write(new JSONObject(BASE).put(RemoteConfig.ConfigKeys.versionUpdateKey, update(1000).toString()).toString());
        assertTrue(refresh());
        assertEquals("v1000 is out", text(shownDialog(), R.id.ed_message));
    }

    @Test
    public void matchingForceRuleGivesTheForcedDialogEveryTime() throws Exception {
        // RULE_SMALL against version 2 applies to the running app here, so the forced path is
        // taken.
        start(update(999).put("is_force_update", true).put("force_update_rule", VersionUpdate.RULE_SMALL)
                .put("force_update_version", 2).put("force_update_words", "must update"));
        assertTrue(refresh());
        Dialog dialog = shownDialog();
        assertEquals("must update", text(dialog, R.id.ed_message));
        // A forced prompt records no version, and it shows again after a dismiss and a refresh.
        assertEquals(-1, SettingsStore.getInt("update_tip", -1));
        dialog.dismiss();
        assertTrue(refresh());
        assertEquals("must update", text(shownDialog(), R.id.ed_message));
    }

    @Test
    public void forceRulesCompareTheRunningVersionAndChannel() {
        // rule, then whether running versions 4, 5 and 6 are forced against version 5
        int[][] rules = {{VersionUpdate.RULE_EQUAL, 0, 1, 0}, {VersionUpdate.RULE_SMALL_AND_EQUAL, 1, 1, 0},
                {VersionUpdate.RULE_BIG_AND_EQUAL, 0, 1, 1}, {VersionUpdate.RULE_SMALL, 1, 0, 0},
                {VersionUpdate.RULE_BIG, 0, 0, 1}, {0, 0, 0, 0}};
        VersionUpdate u = new VersionUpdate();
        u.setForceUpdate(true);
        u.setForceUpdateVersion(5);
        // Row entries r[1..3] are the expected results for running versions 4, 5 and 6, read as
        // r[v - 3]: for example, the RULE_SMALL row forces only version 4, which is below 5, and
        // rule 0 forces none.
        for (int[] r : rules) {
            u.setForceUpdateRule(r[0]);
            for (int v = 4; v <= 6; v++) {
                assertEquals("rule " + r[0] + " at " + v, r[v - 3] == 1, u.shouldForceUpdate(v));
            }
        }
        u.setForceUpdateRule(VersionUpdate.RULE_EQUAL);
        // With RULE_EQUAL, version 5 would be forced, so this shows that an unmatched channel list
        // overrides a matching rule.
        u.setChannels(new String[]{"no-such-channel"});
        assertFalse(u.shouldForceUpdate(5));
        u.setChannels(null);
        // With channels cleared and no force flag, nothing is forced.
        u.setForceUpdate(false);
        assertFalse(u.shouldForceUpdate(5));
    }

    @Test
    public void updateDownloadsWithProgressAndHandsTheApkToTheInstaller() throws Exception {
        MainActivity activity = start(update(999));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The installed app and the archive share one signature and package, so the downloaded
        // file passes the check and reaches the installer.
        Signature[] signed = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        File apk = new File(AppConstants.Paths.apkDir + "enjoylisten_version_999.apk");
        // Deleting any file left over makes the download actually run, which the progress and
        // length checks need.
        apk.delete();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        assertTrue(refresh());
        press(shownDialog(), 0);

        // Pressing the first button replaced the prompt with a progress dialog, and that dialog
        // closing marks the end of the download.
        final Dialog progress = shownDialog();
        assertEquals("下载", text(progress, R.id.ed_message));
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !progress.isShowing();
            }
        }));
        assertEquals("100%", text(progress, R.id.progress_text));
        // The file on disk has the served file's full length.
        assertEquals(8044, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the closed dialog no longer hears the download engine
        Field identities = DecodeManager.class.getDeclaredField("identities");
        identities.setAccessible(true);
        for (Object identity : (List<?>) identities.get(DecodeManager.getInstance(app))) {
            assertFalse(identity instanceof DownloadDialog);
        }
    }

    @Test
    public void archiveThatIsNotThisAppSignedLikeItIsDeletedUninstalled() throws Exception {
        MainActivity activity = start(update(999));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        File apk = new File(AppConstants.Paths.apkDir + "enjoylisten_version_999.apk");
        assertTrue(refresh());
        Dialog dialog = shownDialog();
        // Three archives that must be rejected: no archive info registered for the path, another
        // package with the same signature, and this package with a different signature.
        PackageInfo[] archives = {null, new PackageInfo(), new PackageInfo()};
        archives[1].packageName = "other.app";
        archives[1].signatures = new Signature[]{new Signature("0a0b0c")};
        archives[2].packageName = app.getPackageName();
        archives[2].signatures = new Signature[]{new Signature("0d0e")};
        for (PackageInfo archive : archives) {
            apk.getParentFile().mkdirs();
            // Each round starts from a freshly written file, which the press must then delete.
            Files.write(apk.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
            if (archive != null) {
                shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
            }
            press(dialog, 0);
            assertFalse(apk.exists());
            // No installer intent is started for a rejected file.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
