/*
 * Binds a Book to a category-detail row whose layout depends on the static displayMode, which
 * every instance of this holder shares. In recommend mode the author line is shown and the profile
 * line holds the book's profile. In category mode the author line is hidden and the profile line
 * holds author, narrator, category and status instead. displayMode must be set before rows are
 * created, because initViews reads it once for line spacing, and before binding, because bindData
 * reads it on every call.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class CategoryDetailViewHolder extends ItemClickHelper {

	/**
	 * Because this field is static, changing it affects every row made or bound afterwards; it
	 * starts in recommend mode.
	 */
	public static int displayMode = CategoryDetailActivity.MODE_RECOMMEND;
	BookView bookImage;
	TextView nameLabel;
	TextView authorLabel;
	TextView profileLabel;
	public CategoryDetailViewHolder() {
	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_category_detail_listview;
	}

	@Override
	protected void initViews(View convertView) {
		bookImage = itemView.findViewById(R.id.book_img_iv);
		nameLabel = itemView.findViewById(R.id.book_name_tv);
		authorLabel = itemView.findViewById(R.id.book_author_tv);
		profileLabel = itemView.findViewById(R.id.book_profile_tv);
		if (displayMode == CategoryDetailActivity.MODE_CATEGORY) {
			// Only category-mode rows get the extra spacing, which suits their three-line text;
			// rows created in recommend mode keep the default spacing.
			profileLabel.setLineSpacing(3.0f, 1.2f);
		}
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Book) {
			Book book = (Book)adapterItem;
			
			String cacheKey = getImageTag() == null ? null : getImageTag().toString();
			if (displayMode == CategoryDetailActivity.MODE_RECOMMEND) {
				authorLabel.setVisibility(View.VISIBLE);
				bookImage.loadImage(cacheKey, book.getImgUrl(), null, true);
				nameLabel.setText(book.getName());
				authorLabel.setText("作者：" + book.getAuthor());
				profileLabel.setText(book.getProfile());
			}else if (displayMode == CategoryDetailActivity.MODE_CATEGORY){
				bookImage.loadImage(cacheKey, book.getImgUrl(), null, true);
				nameLabel.setText(book.getName());
				authorLabel.setVisibility(View.GONE);
				String author = book.getAuthor();
				String speaker = book.getSpeaker();
				String category = book.getCategory();
				String status = book.getStatus();
				profileLabel.setText(author + "\t" + speaker + "\n" + category + "\n状态：" + status);
				
			}
		}
	}
	
}
