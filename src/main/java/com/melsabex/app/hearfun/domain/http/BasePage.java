package com.melsabex.app.hearfun.domain.http;

import com.google.gson.annotations.Expose;

/**
 * One page of a list: mPage is 1-based, mPageCount is the page size.
 */
public class BasePage {
    @Expose
    private int mPage = 1;
    @Expose
    private int mPageCount;

    public BasePage() {
    }

    public int getmPage() {
        return mPage;
    }

    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public int getmPageCount() {
        return mPageCount;
    }

    public void setmPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    public int getPageStartIndex() {
        return (mPage - 1) * mPageCount;
    }

    /** Exclusive end; callers clamp it to the list size. */
    public int getPageEndIndex() {
        return mPage * mPageCount;
    }
}
