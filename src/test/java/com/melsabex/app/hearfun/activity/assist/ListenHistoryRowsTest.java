/*
 * Exercises two behaviours of ListenHistoryActivity's SlideListView rows: covers loaded from the
 * app's image cache and held back while the list flings, and the swipe-to-delete flow through a
 * confirm dialog. listened stores a history row directly through PlayEntity.persist. cachedCover
 * writes a one-colour PNG under the file name the cache derives from the book URL, and shows tests
 * a row's cover by sampling one pixel. touch feeds raw motion events to the list so its own
 * gesture handling runs. Native graphics mode gives the bitmaps real pixels to compare.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.util.FileNameUtil;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The listening history: covers from the image cache, cancelled by page tag, and the swipe-delete of a row. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenHistoryRowsTest {
    /**
     * Both cachedCover and the first test's history row use this URL, so the cached file matches
     * the row's book.
     */
    static final String BOOK_URL = "http://site/book/7.html";

    @Before
    public void freshProcess() throws Exception {
        // Only DataService is reset here, by clearing its static instance, so each test gets a
        // fresh singleton.
        Field f = DataService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static PlayEntity listened(String book, String url) {
        Chapter chapter = new Chapter();
        chapter.setName("第一回");
        PlayEntity entity = PlayEntity.createPlayEntity(chapter);
        entity.setCurBookName(book);
        entity.setCurBookDetailUri(url);
        // persist must report success, or the activity would have nothing to list.
        assertTrue(entity.persist());
        return entity;
    }

    /** A cover the app kept earlier for the book, in its image cache, in one colour. */
    static void cachedCover(int color) throws Exception {
        // 16 by 16 pixels is enough for the pixel at 2,2 that shows samples.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // FileNameUtil.fromUrl turns the book URL into the file name used under imageDir. mkdirs
        // covers a directory that does not exist yet.
        File file = new File(AppConstants.Paths.imageDir, FileNameUtil.fromUrl(BOOK_URL));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static ImageView cover(SlideListView list) {
        // Reads the cover of the first child view, so it needs at least one row laid out.
        return ((BookView) list.getChildAt(0).findViewById(R.id.book_img_bv)).getBookImgIv();
    }

    static boolean shows(ImageView view, int color) {
        Drawable d = view.getDrawable();
        // A placeholder that is not a BitmapDrawable, or a bitmap of another colour, gives false.
        // One pixel is enough because the test bitmap is a single colour.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(2, 2) == color;
    }

    @Test
    public void cachedCoverIsShownFromItsFileAndPageRequestsAreCancelledByTag() throws Exception {
        final int color = Color.rgb(20, 180, 60);
        cachedCover(color);
        listened("听过的书", BOOK_URL);
        ListenHistoryActivity activity = Robolectric.buildActivity(ListenHistoryActivity.class).setup().visible().get();
        final SlideListView list = (SlideListView) activity.findViewById(R.id.single_slv);
        // Loading is asynchronous, so the test polls until a row exists and its cover shows the
        // cached colour.
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return list.getChildCount() > 0 && shows(cover(list), color);
            }
        }));

        // the rows are bound again (placeholder, new request), then the list flings: the page's requests stop
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Measuring and laying out with EXACTLY specs at the current size forces the rebind now
        // without changing the geometry.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(!shows(cover(list), color));
        // The scroll listener is made with the activity's class name as its tag. The fling is
        // expected to stop the requests the rows made under that tag.
        AbsListView.OnScrollListener scroll = activity.createScrollListener(ListenHistoryActivity.class.getName(), null);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // Half a second of real time, with the main looper drained over and over, gives any
        // request that was not stopped the chance to deliver its cover.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!shows(cover(list), color));
        // Back in the idle state the page's requests resume, so the cover must arrive again.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return shows(cover(list), color);
            }
        }));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is obtained and recycled on each call, with its down time and event time both
        // set to now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipedRowDeletedThroughTheConfirmDialogSlidesOutAndIsRemoved() throws Exception {
        listened("甲", "http://site/book/1.html");
        listened("乙", "http://site/book/2.html");
        ListenHistoryActivity activity = Robolectric.buildActivity(ListenHistoryActivity.class).setup().visible().get();
        SlideListView list = (SlideListView) activity.findViewById(R.id.single_slv);
        assertEquals(2, list.getAdapter().getCount());
        PlayEntity top = (PlayEntity) list.getAdapter().getItem(0);
        // The touches go to the middle of the first row's height, so the top item is the one
        // dragged.
        float y = list.getChildAt(0).getHeight() / 2f;

        // a mostly vertical drag, however far sideways, is the list's: the delete area stays shut
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 150, y + 150);
        touch(list, MotionEvent.ACTION_UP, 150, y + 150);
        // The delete view does not take a touch while it is shut, so false here confirms the
        // vertical drag did not open it.
        assertFalse(top.slideView.getDelView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // Idling one second lets any slide animation settle before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A 150 pixel drag to the left, made in two moves at the same height, is the sideways
        // gesture that opens the row.
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 150, y);
        touch(list, MotionEvent.ACTION_UP, 150, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SlideView row = top.slideView;
        // Full alpha on the delete view marks the open state once the animation has run.
        assertEquals(1f, row.getDelView().getAlpha(), 0.01f);
        row.getDelView().performClick();

        assertNotNull(ShadowDialog.getLatestDialog());
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ed_buttons);
        // The first child of the dialog's button bar is taken as the confirming button.
        buttons.getChildAt(0).performClick();
        // Two seconds cover the slide-out animation before the row leaves the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!top.getCurBookName().equals(((PlayEntity) list.getAdapter().getItem(0)).getCurBookName()));
        // The query by the listen_history.getAll key shows the delete reached the database and not
        // just the adapter.
        List<?> kept = DataService.getInstance().query("listen_history.getAll");
        assertEquals(1, kept.size());
    }
}
