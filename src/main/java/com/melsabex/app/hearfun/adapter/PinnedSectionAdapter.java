/*
 * Gives PinnedHeaderListView a header state for each row of a DataAdapter. getHeaderState returns
 * 0, 1 or 2 from whether the row and the row after it are section rows.
 */
package com.melsabex.app.hearfun.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.view.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

public abstract class PinnedSectionAdapter extends DataAdapter implements PinnedHeaderListView.HeaderStateProvider {

	public PinnedSectionAdapter(Context context, List<? extends AdapterItem> itemList, SparseArray<?> clickHelperArray, ItemClickHelper.ItemLongClickListener longClickListener) {
		super(context, itemList, clickHelperArray, longClickListener);
	}
	
	@Override
	public int getHeaderState(int position) {
		// Example with rows [section, item, section]: row 0 gives 0; row 1 is not a section and
		// its next row is, so it gives 2; row 2 is a section, so it gives 1.
		if (position <= 0) {
			return 0;
		}
		if(getCount() == 1) 
            return getDataItem(position).isSection() ? 1 : 0;
		
		boolean curSection = getDataItem(position).isSection();
		// The last row has no next row, so nothing pushes its header up.
		boolean nextSection = position + 1 < getCount() && getDataItem(position + 1).isSection();
		
		return curSection || !nextSection ? 1 : 2;
	}

}
