/*
 * Opens MainActivity with the spider service bound, searches the window for the weekly
 * recommendation row, and waits until the first book view in it shows a bitmap whose pixel has the
 * colour the site paints that book's cover in. The expected colour is computed separately from the
 * cover URL, so the condition holds only once an image with that colour is in the view.
 */
package com.melsabex.app.hearfun.fragment.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.adapter2.WeekRecommendViewHolder;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.base.ItemHolder;
import com.mfday.but.persist.hearfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;

/** The home tab: a book's cover fetched from the site.
 * (The placeholder shown before a cover arrives: ListenHistoryRowsTest, where the request is held.) */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRowsCoverTest {

    @BeforeClass
    public static void site() {
        TestSite.start();
    }

    /**
     * Depth-first search from view that returns the first view, in pre-order, whose tag is an
     * ItemHolder wrapping a WeekRecommendViewHolder. It returns null when the subtree has none, so
     * the caller polls until the row has been bound.
     */
    static View weekRow(View view) {
        if (view.getTag() instanceof ItemHolder
                && ((ItemHolder) view.getTag()).getHolder() instanceof WeekRecommendViewHolder) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = weekRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The site draws each cover in one colour taken from the MD5 of its name. */
    static int siteColour(String imgUrl) throws Exception {
        // The key is the file name without its extension: for a URL ending in /img/7.jpg it is 7.
        String key = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.lastIndexOf('.'));
        byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        // Masks each of the first three digest bytes to 0..255, so negative Java bytes become
        // valid red, green and blue components.
        return Color.rgb(d[0] & 0xff, d[1] & 0xff, d[2] & 0xff);
    }

    @Test
    public void aCoverReplacesItsPlaceholder() throws Exception {
        TestSite.bindSpiderService();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View root = activity.getWindow().getDecorView();
        // A one-element array lets the anonymous condition hand the found row back to the test.
        final View[] week = new View[1];

        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                week[0] = weekRow(root);
                return week[0] != null;
            }
        }));
        BookView bookView = (BookView) week[0].findViewById(R.id.book_item_11);
        final ImageView image = bookView.getBookImgIv();
        final int colour = siteColour(((Book) bookView.getTag()).getImgUrl());
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                Drawable d = image.getDrawable();
                // Reading pixel (1, 1) needs a BitmapDrawable; the native graphics mode declared
                // on the class gives real bitmap pixels to compare.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == colour;
            }
        }));
    }
}
