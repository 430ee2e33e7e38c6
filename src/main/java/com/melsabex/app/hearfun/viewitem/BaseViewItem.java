package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.ItemClickHelper;

/**
 * Slide row that remembers the holder last bound to it, so progress updates can find the row on
 * screen (callers check the holder's getItem() before using it).
 */
public class BaseViewItem extends SlideViewItem {

    private transient ItemClickHelper viewHolder;

    public ItemClickHelper getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(ItemClickHelper viewHolder) {
        this.viewHolder = viewHolder;
    }
}
