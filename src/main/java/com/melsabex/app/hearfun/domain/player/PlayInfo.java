/*
 * Pairs a book's detail URL with the index of its current chapter.
 */
package com.melsabex.app.hearfun.domain.player;

/**
 * The book and chapter now playing.
 */
public class PlayInfo {
    public String bookDetailUrl;
    public int chapterIndex;

    public PlayInfo(String bookDetailUrl, int chapterIndex) {
        this.bookDetailUrl = bookDetailUrl;
        this.chapterIndex = chapterIndex;
    }
}
