/*
 * Builds every activity declared in the manifest and checks that each one either finishes itself
 * or puts content in its window. Each screen that is drawn is saved as a PNG named after the
 * activity's simple class name. A second test shows the list dialog with one item and checks that
 * its first row is a check box. It then measures a height-capped frame the way a scroll view
 * would, to see the cap hold.
 */
package com.melsabex.app.hearfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.dorlerio.android.dialog.LimitFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Every activity of the manifest comes up with its layout inflated and its views found (initViews
 * looks each one up and uses it); each screen is saved as target/screens/NAME.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLayoutsTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenInflatesItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSite.bindSpiderService();
        // GET_ACTIVITIES fills activities from the manifest; the count check catches an empty or
        // partial list.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 15);
        // mkdirs returns false when the folder already exists; its result is not needed.
        new File("target/screens").mkdirs();
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // Built without an intent, so each activity sees no extras.
            Activity activity = Robolectric.buildActivity(type).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            // An activity that finishes itself during setup passes without content; any other must
            // have a child under its decor view. The failure message is the activity's class name.
            assertTrue(info.name, activity.isFinishing() || ((ViewGroup) root).getChildCount() > 0);
            // A zero width would make createBitmap throw, and a finishing activity has nothing to
            // show, so both cases are skipped.
            if (root.getWidth() > 0 && !activity.isFinishing()) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Files are keyed by the simple class name.
                FileOutputStream out = new FileOutputStream("target/screens/" + type.getSimpleName() + ".png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        }
    }

    @Test
    public void listDialogShowsListRowsAndACappedFrameStaysUnderItsCapInAScroll() {
        // A plain Activity is enough as the dialog's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EasyDialog dialog = DialogFactory.createListDialog(activity, 400, 0, "选择",
                Arrays.asList(new EasyDialog.ListItem("一", null, null, null, 0, false)), null, null, null);
        dialog.show();
        // The single list item is rendered as a CheckBox in the first row of ed_items.
        assertTrue(((ViewGroup) dialog.findViewById(R.id.ed_items)).getChildAt(0) instanceof CheckBox);

        // The attribute set caps the frame at 100px through lf_maxHeightDimen.
        LimitFrameLayout frame = new LimitFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lf_maxHeightDimen, "100px").build());
        frame.addView(new View(activity), new FrameLayout.LayoutParams(50, 500));
        // Width is fixed at 50 and height is unspecified, as inside a scroll view; the child asks
        // for 500, so the frame must come out at its cap of 100.
        frame.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(100, frame.getMeasuredHeight());
    }
}
