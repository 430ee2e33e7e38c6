/*
 * Binds a BookCityItem to a weekly-recommendation block of six book views in two rows of three,
 * along with a title and a "more" link. Each filled book view keeps its Book as a view tag, and
 * onClick opens the detail page for that Book. The "more" link opens the category page in
 * recommend mode with no title or URL.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.viewitem.BookCityItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class WeekRecommendViewHolder extends ItemClickHelper implements View.OnClickListener {
	/**
	 * Slots 0 to 2 form the first row and slots 3 to 5 the second, matching the ids looked up in
	 * initViews.
	 */
	private BookView bookItems[] = new BookView[6];
	TextView titleLabel;
	public WeekRecommendViewHolder() {
	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_bookcity_week_rec;
	}

	@Override
	protected void initViews(View convertView) {
		titleLabel = itemView.findViewById(R.id.title_bar_label_tv);
		bookItems[0] = itemView.findViewById(R.id.book_item_11);
		bookItems[1] = itemView.findViewById(R.id.book_item_12);
		bookItems[2] = itemView.findViewById(R.id.book_item_13);

		bookItems[3] = itemView.findViewById(R.id.book_item_21);
		bookItems[4] = itemView.findViewById(R.id.book_item_22);
		bookItems[5] = itemView.findViewById(R.id.book_item_23);
		
		itemView.findViewById(R.id.book_city_weekrecommend_more_tv).setOnClickListener(this);

		for(int i = 0;i<bookItems.length;i++) {
			bookItems[i].setOnClickListener(this);
		}
		
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof BookCityItem) {
			BookCityItem bookCityItem = (BookCityItem)adapterItem;
			titleLabel.setText(bookCityItem.title);
			if (bookCityItem.books != null) {
				// Only as many slots as there are books get filled; with 4 books, slots 0 to 3 are
				// set and slots 4 and 5 are not touched.
				int size = Math.min(bookItems.length, bookCityItem.books.size());

				for (int i =0 ;i< size;i++) {
					bookItems[i].setTag(bookCityItem.books.get(i));
					bookItems[i].setBookInfo(bookCityItem.books.get(i).getName());
					bookItems[i].loadImage(getImageTag() == null ? null : getImageTag().toString(), bookCityItem.books.get(i).getImgUrl(), null, true);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
        if (R.id.book_city_weekrecommend_more_tv == v.getId()) {
        	CategoryDetailActivity.startActivity(false, CategoryDetailActivity.MODE_RECOMMEND, null, null);
		}else{
			Object data = v.getTag();
	        // A tapped view with no Book tag, such as a slot that no bind has filled, is ignored.
	        if(data == null || !(data instanceof Book))
	            return;
	        Book book = (Book) data;
	        BookDetailActivity.start(book.getDetailUrl(), book.getName());
		}
	}
}
