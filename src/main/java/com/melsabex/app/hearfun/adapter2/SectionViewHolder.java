/*
 * Shows a Book's section string as the header text of a pinned-section list row.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class SectionViewHolder extends ItemClickHelper  {
	private TextView sectionView;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		sectionView = itemView.findViewById(R.id.title_tv);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof Book) {
				Book book = (Book) item;
				// This reads the public section field, not the book name, so books used as section
				// headers must have it set.
				sectionView.setText(book.section);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pinned_listview_section_text_simple;
	}

}
