/*
 * Shows a popup grid whose cells are built by a DataAdapter with CategoryGridViewHolder, and
 * reports a tapped item to a listener. The adapter reads the same items list that setItems
 * refills, so each change reaches the grid through notifyDataSetChanged. A tap dismisses the popup
 * first and then calls the listener with the item at that position.
 */
package com.melsabex.app.hearfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.melsabex.app.hearfun.adapter2.CategoryGridViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of categories dropping down below an anchor; a tap reports the category and closes it.
 */
public class CategoryPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterItem option, int position);
    }

    private final GridView gridView;
    /**
     * This list is shared with the adapter. It is final and refilled in place, so the adapter
     * always reads the current items.
     */
    private final List<AdapterItem> items = new ArrayList<AdapterItem>();
    private final DataAdapter adapter;
    private OnItemSelectedListener listener;

    public CategoryPopupWindow(Activity activity) {
        super(activity);
        gridView = new GridView(activity);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setOnItemClickListener(this);
        // View type 0 maps to the grid holder, the only type registered here.
        SparseArray<Class<?>> holders = new SparseArray<Class<?>>();
        holders.put(0, CategoryGridViewHolder.class);
        adapter = new DataAdapter(MyApplication.getInstance(), items, holders, null);
        gridView.setAdapter(adapter);
        setContentView(gridView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a focusable popup that accepts outside touches closes
        // when the user touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent black behind the grid.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setColumnCount(int count) {
        gridView.setNumColumns(count);
    }

    /**
     * A null list just empties the grid. The items are added into the shared list, so later
     * changes to newItems itself do not reach the grid.
     */
    public void setItems(List<? extends AdapterItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the listener runs, so the listener sees it already
        // closing.
        dismiss();
        if (listener != null) {
            // position indexes the shared list, which matches the grid's cells because every
            // setItems call notifies the adapter.
            listener.onItemSelected(items.get(position), position);
        }
    }
}
