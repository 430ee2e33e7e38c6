package com.melsabex.assistant.dadapter.base;

/**
 * Tag of every row view built by DataAdapter, linking the row to its holder.
 */
public class ItemHolder {

    private final ItemClickHelper holder;

    public ItemHolder(ItemClickHelper holder) {
        this.holder = holder;
    }

    public ItemClickHelper getHolder() {
        return holder;
    }
}
