package com.melsabex.app.hearfun.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;

import java.util.List;

/**
 * Adapter a SlideListView accepts: one whose rows can be removed after a slide delete.
 */
public abstract class SlideListViewAdapter extends DataAdapter {

	public SlideListViewAdapter(Context context, List<? extends AdapterItem> itemList, SparseArray<?> clickHelperArray, ItemClickHelper.ItemLongClickListener longClickListener) {
		super(context, itemList, clickHelperArray, longClickListener);
	}

	public abstract void removeItem(int position);
}
