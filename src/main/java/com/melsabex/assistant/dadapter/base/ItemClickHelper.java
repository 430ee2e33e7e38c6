package com.melsabex.assistant.dadapter.base;

import android.view.View;

/**
 * Holder of one row view. DataAdapter builds it by reflection (public no-arg constructor), makes
 * its row from createView() or else from getLayoutId(), calls initViews once and bindData on every
 * bind.
 */
public abstract class ItemClickHelper {

    public interface ItemLongClickListener {
        boolean onItemLongClick(View view, AdapterItem item, int position);
    }

    protected View itemView;
    protected AdapterItem currentItem;
    protected int position;
    private ItemLongClickListener itemClickListener;
    private Object imageTag;

    public ItemClickHelper() {
    }

    /**
     * @return the row view, or null to inflate getLayoutId()
     */
    protected abstract View createView();

    protected abstract int getLayoutId();

    protected abstract void initViews(View itemView);

    /**
     * @param position the row index
     * @param count the number of rows
     */
    public void bindData(AdapterItem item, int position, int count, Object... payloads) {
        this.currentItem = item;
        this.position = position;
    }

    public AdapterItem getItem() {
        return currentItem;
    }

    public ItemLongClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * The owning adapter's tag, used to group image loads by page; null when none is set.
     */
    public Object getImageTag() {
        return imageTag;
    }

    void attach(ItemLongClickListener listener, Object imageTag) {
        this.itemClickListener = listener;
        this.imageTag = imageTag;
    }
}
