/*
 * Shows a ranked Book as a row with its rank number on a coloured badge, its name, and either its
 * hot value or its date. Ranks 1, 2 and 3 each get their own colour, and every other rank shares a
 * fourth colour.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class RankBookViewHolder extends ItemClickHelper {
	TextView titleView;// 书名
	TextView hotView; // 时间/热度
	TextView rankView;// 排名

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		rankView = itemView.findViewById(R.id.book_rank_tv);
		titleView = itemView.findViewById(R.id.book_title_tv);
		hotView = itemView.findViewById(R.id.book_hot_tv);
	}

	/**
	 * Suppresses the deprecation warning for Resources.getColor(int), which all four colour
	 * lookups use.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof Book) {
				Book book = (Book) item;
				// The badge colour is set for every rank, so a recycled row always gets the right
				// colour.
				int rank = book.getRank();
				if (1 == rank) {
					rankView.setBackgroundColor(MyApplication.getInstance()
							.getResources().getColor(R.color.top_1_color));
				} else if (2 == rank) {
					rankView.setBackgroundColor(MyApplication.getInstance()
							.getResources().getColor(R.color.top_2_color));
				} else if (3 == rank) {
					rankView.setBackgroundColor(MyApplication.getInstance()
							.getResources().getColor(R.color.top_3_color));
				} else {
					rankView.setBackgroundColor(MyApplication.getInstance()
							.getResources().getColor(R.color.top_other_color));
				}
				rankView.setText(String.valueOf(rank));
				titleView.setText(book.getName());
				// The date is shown only when hot is null; an empty hot string is still shown as
				// it is.
				hotView.setText(book.getHot() == null ? book.getDate() : book
						.getHot());
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_rankbook_listview;
	}

}
