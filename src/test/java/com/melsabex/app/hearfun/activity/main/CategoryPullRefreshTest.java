/*
 * Tests one category list's pull-to-refresh by dispatching drags on the PullToRefreshView. A drag
 * down must move the view so its scrollY is below zero, then let it settle back to 0 with the same
 * three books. A drag up at the list's end must load the fourth book, and a second one must show
 * the no-more-data toast and leave four books. Drags are built by drag, and scrollToEnd must run
 * before each pull up so the list is at its end.
 */
package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.mfday.but.persist.hearfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A category's list: pulled down it reloads, pulled up it loads the next page until the last. */
@RunWith(AppTestRunner.class)
public class CategoryPullRefreshTest {

    @BeforeClass
    public static void site() {
        // The site is started once for the class, since the category page is fetched from it.
        TestSite.start();
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Four points: down at from, a move halfway, a move to to, and up at to; drag(50, 350)
        // gives 50, 200, 350 and 350.
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are spaced 50 ms apart from the same down time, and each is recycled once
            // dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The list scrolled to its end, as before a pull up. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row scrolls the list to its end, and 100 ms of idling lets the list
        // lay out that position.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMoreUntilTheLastPage() {
        TestSite.bindSpiderService();
        // The activity is started the way the app starts it, and the intent it queued is then
        // built below.
        CategoryDetailActivity.startActivity(false, CategoryDetailActivity.MODE_CATEGORY, "玄幻奇幻",
                TestSite.URL + "/category/1_1.html");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent)
                .setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.category_lv);
        final PullToRefreshView refresh = (PullToRefreshView) activity.findViewById(R.id.refreshView);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return list.getCount() == 3;
            }
        }));
        // Idling lets the list settle after loading before the first drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        drag(refresh, 50, 350);
        // A drag down shows the header, so scrollY goes below zero; it returns to 0 when the
        // reload ends, and the count stays at three.
        assertTrue(refresh.getScrollY() < 0);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return refresh.getScrollY() == 0;
            }
        }));
        assertEquals(3, list.getCount());

        scrollToEnd(list);
        drag(refresh, 350, 50);
        // A drag up at the end shows the footer, so scrollY goes above zero until the next page is
        // added.
        assertTrue(refresh.getScrollY() > 0);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return list.getCount() == 4 && refresh.getScrollY() == 0;
            }
        }));

        scrollToEnd(list);
        drag(refresh, 350, 50);
        // The expected toast text is read from the string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_no_more_data),
                ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
    }
}
