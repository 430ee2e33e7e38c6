package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * A popup list entry. Resource fields left at -1 are unset.
 */
public class PopWindowItem extends AdapterItem {

    public String text;
    public int backgroundRes = -1;
    public int leftIconRes = -1;
    public int textColorRes = -1;
    public int rightIconRes = -1;
}
