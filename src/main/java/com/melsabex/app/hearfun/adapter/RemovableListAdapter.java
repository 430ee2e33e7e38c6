/*
 * Extends the sliding list adapter so that one row can be removed by position, after which the
 * list redraws.
 */
package com.melsabex.app.hearfun.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;

import java.util.List;

public class RemovableListAdapter extends SlideListViewAdapter {

	public RemovableListAdapter(Context context, List<? extends AdapterItem> itemList, SparseArray<?> clickHelperArray, ItemClickHelper.ItemLongClickListener longClickListener) {
		super(context, itemList, clickHelperArray, longClickListener);
	}
	
	public void removeItem(int position){
		if (getDataList() == null) {
			return;
		}
		// Positions outside 0..getCount()-1 are ignored silently, so a stale index after a removal
		// does nothing.
		if (position >= 0 && position < getCount()) {
			getDataList().remove(position);
			notifyDataSetChanged();
		}
	}
	
}
