/*
 * Holds one entry of the list of ways to earn credits: display texts, a code and a category that
 * decides how the entry is handled.
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * A way to earn credits. category: 1 ad screen (AdRouter), 2 share, 3 local action.
 */
public class CoinItem extends AdapterItem {
    private final String title;
    private final String subTitle;
    private final int code;
    private final int category;

    public CoinItem(String title, String subTitle, int code, int category) {
        this.title = title;
        this.subTitle = subTitle;
        this.code = code;
        this.category = category;
    }

    /** An ad-screen entry (category 1). */
    public CoinItem(String title, String subTitle, int code) {
        // Delegates with category 1, so ad-screen entries need no category argument.
        this(title, subTitle, code, 1);
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getCode() {
        return code;
    }

    public int getCategory() {
        return category;
    }
}
