package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * A page of the chapter list shown as a tag; pageIndex is 1-based.
 */
public class ChapterGroupItem extends AdapterItem {

    public String text;
    public int pageIndex;
    public boolean selected;

    public ChapterGroupItem(String text, int pageIndex, boolean selected) {
        this.text = text;
        this.pageIndex = pageIndex;
        this.selected = selected;
    }
}
