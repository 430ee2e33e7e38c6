/*
 * Checks that favourites written through FavoriteManager come back from the database after a
 * simulated process restart, both from the manager and through StoreupActivity's list. restart
 * closes the database helper held by the DataService singleton and clears the static instance
 * fields of FavoriteManager and DataService by reflection. The next getInstance call must then
 * build fresh objects that read the data from the database file. Each test adds or removes
 * favourites, restarts, and reads the result from the manager or from the activity's ListView
 * adapter.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

import java.lang.reflect.Field;

/** Favourites kept in the storeup table and listed again by StoreupActivity after a restart. */
@RunWith(AppTestRunner.class)
public class FavouriteKeptTest {

    /** What a new process sees: no singleton yet, the database file as it was left. */
    static void restart() throws Exception {
        // The helper field is private, so reflection reaches it. Closing it before the singleton
        // is dropped leaves no open helper behind from the discarded instance.
        Field helper = DataService.class.getDeclaredField("helper");
        helper.setAccessible(true);
        ((android.database.sqlite.SQLiteOpenHelper) helper.get(DataService.getInstance())).close();
        // FavoriteManager is cleared along with DataService because the next getInstance would
        // otherwise return the manager built before the restart, and the test would no longer show
        // that the data came from the database.
        for (Class<?> c : new Class<?>[]{FavoriteManager.class, DataService.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        restart();
    }

    private static ListView storeupList() {
        // setup takes the activity through create, start and resume, so the list is filled by the
        // time findViewById returns it.
        StoreupActivity activity = Robolectric.buildActivity(StoreupActivity.class).setup().get();
        return (ListView) activity.findViewById(R.id.storeup_lv);
    }

    @Test
    public void favouriteIsListedAgainAfterRestart() throws Exception {
        FavoriteManager.getInstance().addFavoriteByUrl("http://site/book/1.html", "星海远航");
        restart();

        ListView list = storeupList();
        assertEquals(1, list.getAdapter().getCount());
        Book book = (Book) list.getAdapter().getItem(0);
        assertEquals("星海远航", book.getName());
        assertEquals("http://site/book/1.html", book.getDetailUrl());
    }

    @Test
    public void sameBookIsKeptOnceNewestFirstAndRemovalIsKept() throws Exception {
        // A is added, then B, then A again. After the restart the count is 2 and B is at index 0,
        // so the repeated A made no second row and did not move A to the front.
        FavoriteManager.getInstance().addFavoriteByUrl("http://site/book/1.html", "A");
        FavoriteManager.getInstance().addFavoriteByUrl("http://site/book/2.html", "B");
        FavoriteManager.getInstance().addFavoriteByUrl("http://site/book/1.html", "A");
        restart();
        assertEquals(2, FavoriteManager.getInstance().getFavorites().size());
        assertEquals("B", FavoriteManager.getInstance().getFavorites().get(0).getName());

        // The removal is checked after another restart and through the activity, so it must reach
        // the database, leaving only A.
        FavoriteManager.getInstance().removeFavoriteByUrl("http://site/book/2.html");
        restart();
        ListView list = storeupList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A", ((Book) list.getAdapter().getItem(0)).getName());
    }
}
