package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * An entry of a path selector list: its icon (drawable resource) and name.
 */
public class PathItem extends AdapterItem {

    public int iconRes;
    public String name;
}
