/*
 * Book data filled from JSON through the @Expose fields, plus an in-memory chapter list that
 * addChapter builds up. Equality and hashing both use detailUrl alone, so books can be compared
 * and kept in sets and maps by that address.
 */
package com.melsabex.app.hearfun.domain.books;

import com.google.gson.annotations.Expose;
import com.melsabex.app.hearfun.viewitem.BaseViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A book; its detail page URL is its identity.
 */
public class Book extends BaseViewItem {
    @Expose
    private String name;
    @Expose
    private String detailUrl;
    @Expose
    private String imgUrl;
    @Expose
    private String author;
    @Expose
    private String speaker;
    @Expose
    private String category;
    @Expose
    private String status;
    @Expose
    private String date;
    @Expose
    private String profile;
    /**
     * An int, so it is 0 when the JSON has no rank.
     */
    @Expose
    private int rank;
    @Expose
    private String hot;

    /** Section title of a section row. */
    public String section;

    private List<Chapter> chapterList = new ArrayList<Chapter>();

    public Book() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getRank() {
        return rank;
    }

    public String getHot() {
        return hot;
    }

    public List<Chapter> getChapterList() {
        // Recreated when the field is null, so addChapter and getChapterCount never meet a null
        // list.
        if (chapterList == null) {
            chapterList = new ArrayList<Chapter>();
        }
        return chapterList;
    }

    public void addChapter(Chapter chapter) {
        getChapterList().add(chapter);
    }

    public int getChapterCount() {
        return getChapterList().size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Book)) return false;
        String other = ((Book) o).detailUrl;
        // Two books with the same detailUrl are equal even if their other fields differ, and two
        // books with null detailUrl are equal; hashCode matches, giving 0 for null.
        return detailUrl == null ? other == null : detailUrl.equals(other);
    }

    @Override
    public int hashCode() {
        return detailUrl == null ? 0 : detailUrl.hashCode();
    }
}
