/*
 * Binds a BookCityItem to a book-city section made of a title, two large book views, a catalogue
 * of further books and a "more" link. Tapping either book view or a catalogue entry opens the book
 * detail page for the Book stored on what was tapped. The "more" link opens the category page for
 * the section. The book views carry their Book as a view tag set in bindData, and that tag is how
 * onClick finds what was tapped.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.CatalogueView;
import com.melsabex.app.hearfun.viewitem.BookCityItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class CategoryRecommendViewHolder extends ItemClickHelper implements View.OnClickListener, CatalogueView.OnCateClickCallback {

	private CatalogueView catalogueView;
	private BookView bookItem1;
	private BookView bookItem2;
	private TextView categoryLabel;
	public CategoryRecommendViewHolder() {
	}
	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_bookcity_category_rec;
	}

	@Override
	protected void initViews(View convertView) {
		categoryLabel = itemView.findViewById(R.id.category_label_tv);
		bookItem1 = itemView.findViewById(R.id.book_item_1);
		bookItem2 = itemView.findViewById(R.id.book_item_2);
		catalogueView = itemView.findViewById(R.id.book_item_3);
		// The catalogue is sized for six entries, which are filled from the books after the first
		// two.
		catalogueView.setItemCount(6);
		catalogueView.setCateCliCallback(this);
		bookItem1.setOnClickListener(this);
		bookItem2.setOnClickListener(this);
		itemView.findViewById(R.id.book_city_categoryrecommend_more_tv).setOnClickListener(this);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof BookCityItem) {
			BookCityItem bookCityItem = (BookCityItem)adapterItem;
			categoryLabel.setText(bookCityItem.title);
			if (bookCityItem.books != null) {
				int size = bookCityItem.books.size();
				// The two large views are filled only when both the first and second books exist;
				// with a single book, neither view is updated.
				if (size >= 2) {
					bookItem1.setTag(bookCityItem.books.get(0));
					bookItem1.setBookInfo(bookCityItem.books.get(0).getName());
					bookItem1.loadImage(getImageTag() == null ? null : getImageTag().toString(), bookCityItem.books.get(0).getImgUrl(), null, true);
					
					bookItem2.setTag(bookCityItem.books.get(1));
					bookItem2.setBookInfo(bookCityItem.books.get(1).getName());
					bookItem2.loadImage(getImageTag() == null ? null : getImageTag().toString(), bookCityItem.books.get(1).getImgUrl(), null, true);
				}
				
				// Books from index 2 onward go into catalogue slots starting at 0; with 8 books,
				// books 2 to 7 fill slots 0 to 5.
				if (size > 2){
					for(int i = 2;i< size;i++) {
						Book book = bookCityItem.books.get(i);
						catalogueView.setItem(i - 2, book, book.getName());
					}
				}
			}	
		}
	}
	@Override
	public void onClick(View v) {
        if (R.id.book_city_categoryrecommend_more_tv == v.getId()) {
        	// currentItem is the BookCityItem from the last bindData; its title and categoryUrl open the
        	// category page.
        	BookCityItem bookCityItem = (BookCityItem)currentItem;
			CategoryDetailActivity.startActivity(false, CategoryDetailActivity.MODE_CATEGORY, 
					bookCityItem.title, bookCityItem.categoryUrl);
		}else{
			// Any other click comes from a book view. A view with no Book tag, such as one never
			// filled because the list had fewer than two books, is ignored.
			Object data = v.getTag();
	        if(data == null || !(data instanceof Book))
	            return;
	        Book book = (Book) data;
	        BookDetailActivity.start(book.getDetailUrl(), book.getName());
		}
	}
	@Override
	public void onCateClick(View labelView, Object data) {
		// Catalogue entries carry the Book passed to setItem; any other data is ignored.
		if(data == null || !(data instanceof Book))
			return;
		Book book = (Book) data;
		BookDetailActivity.start(book.getDetailUrl(), book.getName());
	}

}
