package com.melsabex.app.hearfun.viewitem;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.assistant.dadapter.base.AdapterItem;

import java.util.List;

/**
 * Row of the book city list: the week recommendation (view type 0) or one category
 * recommendation (view type 1).
 */
public class BookCityItem extends AdapterItem {

    public String title;
    public List<Book> books;
    public String categoryUrl;

    public static BookCityItem create(List<Book> books) {
        BookCityItem item = new BookCityItem();
        item.title = "本周推荐";
        item.books = books;
        item.setViewType(0);
        return item;
    }

    /**
     * @param category may be null when the recommendation names no known category
     */
    public static BookCityItem create(List<Book> books, Category category) {
        BookCityItem item = new BookCityItem();
        item.books = books;
        if (category != null) {
            item.title = category.getName();
            item.categoryUrl = category.getUrl();
        }
        item.setViewType(1);
        return item;
    }
}
