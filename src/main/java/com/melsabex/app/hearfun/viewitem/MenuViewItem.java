/*
 * Holds the text of one menu grid cell; it is fixed at construction and has no setter, so a new
 * label needs a new item.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * A cell of a menu grid.
 */
public class MenuViewItem extends AdapterItem {

    private final String menu;

    public MenuViewItem(String menu) {
        this.menu = menu;
    }

    public String getMenu() {
        return menu;
    }
}
