package com.melsabex.app.hearfun.viewitem;

import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.base.AdapterItem;

/**
 * Row of a SlideListView. The holder stores its SlideView here so the list can slide and delete
 * the touched row.
 */
public class SlideViewItem extends AdapterItem {

    public transient SlideView slideView;
    public transient boolean canSlideDel = true;
}
