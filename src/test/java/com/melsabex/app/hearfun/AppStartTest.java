/*
 * Launches the app through its manifest's launcher entry and checks the first screen end to end. A
 * listener registered before the launch collects the results of the asynchronous init task. The
 * launcher activity is then built and made visible, and the main looper runs until the home tab's
 * content and the init result have both arrived. The shown texts are gathered by walking the view
 * tree and printed, and the whole window is drawn into a PNG.
 */
package com.melsabex.app.hearfun;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as README runs it: MyApplication and the launcher activity come from the
 * manifest, the home tab loads from the local stand-in site, the asynchronous init is sent back when
 * its background work is done; the visible texts are printed and the screen is saved as
 * target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void site() {
        // Starts the local site once, before the test, unless something already answers at its
        // address.
        TestSite.start();
    }

    @Test
    public void launcherShowsThreeTabsWithTheHomeTabFromTheSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Task> ended = new ArrayList<Task>();
        // Registered before binding and launching, so the init result cannot arrive before anyone
        // listens; the list only grows from inside the listener.
        ListenerRegistry.getInstance(app).register(new TaskListener() {
            public void onTaskResult(Task task) {
                // Only results of the task named asychronizedInit are kept.
                if (AppConstants.TaskGroups.TaskNames.asychronizedInit.equals(task.getTaskName())) {
                    ended.add(task);
                }
            }

            public String getServiceName() {
                return null;
            }
        });
        // Must come before the launch, so that the app's binding to SpiderService receives the
        // service's binder.
        TestSite.bindSpiderService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume; visible() attaches the window, so views get a
        // size and isShown() can be true.
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        assertTrue(activity instanceof MainActivity);

        final View root = activity.getWindow().getDecorView();
        // Runs the main looper for up to twenty seconds until 星海远航 is among the shown texts, the
        // sign this test takes that the home tab has loaded.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return visibleTexts(root).contains("星海远航");
            }
        }));
        // Read once the home tab is in, so the three tab labels below are checked against the same
        // snapshot that is printed.
        List<String> texts = visibleTexts(root);
        assertTrue(texts.containsAll(java.util.Arrays.asList("书城", "排行", "我的")));
        // A lambda fits here because Condition has a single method.
        assertTrue(TestSite.waitFor(() -> !ended.isEmpty()));

        System.out.println("Visible texts: " + texts);
        // Lays the decor view out again at exactly its current size before drawing it into a
        // bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved: target/start.png");
    }

    /**
     * Returns the texts of shown, non-empty TextViews, including buttons and check boxes as
     * subclasses, in depth-first pre-order.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
