/*
 * Binds a Book to a ranking row that shows the book's name and its rank number. The colour behind
 * the rank label is chosen from the rank: ranks 1, 2 and 3 each have their own colour resource,
 * and every other value, including 0 or a negative rank, shares one colour. The views are looked
 * up once in initViews and reused on each bindData call.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class BookRankViewHolder extends ItemClickHelper {

	TextView rankLabel;
	TextView nameLabel;
	public BookRankViewHolder() {
	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_book_detail_listview;
	}

	@Override
	protected void initViews(View convertView) {
		rankLabel = itemView.findViewById(R.id.book_rank_tv);
		nameLabel = itemView.findViewById(R.id.book_name_tv);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		// If the item is not a Book, both labels keep whatever they already showed.
		if (adapterItem != null && adapterItem instanceof Book) {
			Book book = (Book)adapterItem;
			nameLabel.setText(book.getName());
			int rank = book.getRank();
			// Example: rank 4 fails the first three checks and gets top_other_color, while the
			// label still reads "4".
			if (1 == rank) {
				rankLabel.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_1_color));
			}
			else if (2 == rank){
				rankLabel.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_2_color));
			}
			else if (3 == rank){
				rankLabel.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_3_color));
			}
			else {
				rankLabel.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_other_color));
			}
			
			rankLabel.setText(String.valueOf(rank));
		}
	}
	
}
