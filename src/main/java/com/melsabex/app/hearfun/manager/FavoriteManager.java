/*
 * Keeps the user's favorite books in memory and mirrors them to the storeup table through
 * DataService. The list is loaded at construction and by reloadFavorites. Adds and removes update
 * both the list and the table. Each row is keyed by the hash of the book's detail URL and holds
 * the book as Gson JSON.
 */
package com.melsabex.app.hearfun.manager;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.assistant.exception.AssistantException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixrotor.common.util.HashUtil;

public class FavoriteManager {

    private static FavoriteManager instance = null;

    /**
     * Returned live by getFavorites, so callers share this list.
     */
    private List<Book> favoriteBooks = new ArrayList<Book>();

    private FavoriteManager() {
        loadFavorites();
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Writes one row with id hash(detailUrl) and the book's JSON as data. A storage error returns
     * false, and the stack trace is printed only when AppLog.debug is set.
     */
    private boolean saveFavorite(Book favoriteBook) {
        if (favoriteBook == null) return false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", HashUtil.hash(favoriteBook.getDetailUrl()));
        params.put(
                "data",
                GsonProvider.getInstance().getGson().toJson(favoriteBook));
        try {
            DataService.getInstance().insert("storeup.insert", params);
            return true;
        } catch (AssistantException e) {
            if (AppLog.debug)
                e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes by the same URL hash that saveFavorite uses, so only the detail URL identifies the
     * row.
     */
    private boolean deleteFavorite(Book favoriteBook) {
        if (favoriteBook == null) return false;
        String id = HashUtil.hash(favoriteBook.getDetailUrl());
        try {
            DataService.getInstance().delete("storeup.deleteById", id);
            return true;
        } catch (AssistantException e) {
            if (AppLog.debug)
                e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the list from scratch, putting each parsed book at the front, so the list ends up
     * in reverse query order. Null rows and unparsable books are skipped. Because the list is
     * cleared first, a query error leaves it empty.
     */
    private void loadFavorites() {
        try {
            favoriteBooks.clear();
            List<Map<String, Object>> rowList = DataService.getInstance().query("storeup.getAll");
            if (rowList != null) {
                for (Map<String, Object> map : rowList) {
                    if (map == null) continue;
                    Book book = GsonProvider.getInstance().fromJson(
                            (String) (map.get(PlayEntity.DATA)), Book.class);
                    if (book == null) continue;
                    favoriteBooks.add(0, book);
                }
            }
        } catch (AssistantException e) {
            if (AppLog.debug)
                e.printStackTrace();
        }
    }

    /**
     * Duplicates are judged by Book.equals. A new book goes to the end of the list, while loading
     * puts books at the front, so the order can change after a reload. The book stays in the list
     * even if saving fails.
     */
    public void addFavorite(Book book) {
        if (book == null) return;
        if (favoriteBooks.contains(book)) return;
        favoriteBooks.add(book);
        saveFavorite(book);
    }

    /**
     * Removes only the first book with this detail URL and deletes its row; an empty URL does
     * nothing.
     */
    public void removeFavoriteByUrl(String url) {
        if (StringUtils.isEmpty(url)) return;
        Iterator<Book> itr = favoriteBooks.iterator();
        while (itr.hasNext()) {
            Book book = itr.next();
            if (url.equals(book.getDetailUrl())) {
                deleteFavorite(book);
                itr.remove();
                break;
            }
        }
    }

    /**
     * The saved book carries only the URL and name given here.
     */
    public void addFavoriteByUrl(String url, String name) {
        Book book = new Book();
        book.setDetailUrl(url);
        book.setName(name);
        addFavorite(book);
    }

    public List<Book> getFavorites() {
        return favoriteBooks;
    }

    /**
     * Compares detail URLs directly instead of using Book.equals.
     */
    public boolean isFavorite(String url) {
        if (url == null) return false;
        for (Book book : favoriteBooks) {
            if (url.equals(book.getDetailUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discards the in-memory list and reads it again from the table.
     */
    public void reloadFavorites() {
        loadFavorites();
    }

}
