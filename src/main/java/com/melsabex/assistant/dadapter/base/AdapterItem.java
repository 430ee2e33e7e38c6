package com.melsabex.assistant.dadapter.base;

/**
 * A row of a DataAdapter. The view type picks the row's holder class; a row that is not clickable
 * is disabled in the list.
 */
public class AdapterItem {

    private transient int viewType;
    // Stored negated so that items built without running initialisers (e.g. by Gson) stay clickable.
    private transient boolean notClickable;
    private transient long viewSectionId;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isClickable() {
        return !notClickable;
    }

    public void setClickable(boolean clickable) {
        this.notClickable = !clickable;
    }

    public void setViewSectionId(long viewSectionId) {
        this.viewSectionId = viewSectionId;
    }

    /**
     * Section header rows are the ones given a section id.
     */
    public boolean isSection() {
        return viewSectionId > 0;
    }
}
