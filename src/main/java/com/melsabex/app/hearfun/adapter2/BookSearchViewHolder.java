/*
 * Binds a Book to a search-result row with a cover image, the name, a one-line summary of author,
 * narrator and status, and the profile text. The views are found once in initViews, and bindData
 * fills them only when the item is a Book.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class BookSearchViewHolder extends ItemClickHelper {

	BookView bookImage;
	TextView nameLabel;
	TextView authorLabel;
	TextView profileLabel;
	public BookSearchViewHolder() {
	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_book_search_listview;
	}

	@Override
	protected void initViews(View convertView) {
		bookImage = itemView.findViewById(R.id.book_img_iv);
		nameLabel = itemView.findViewById(R.id.book_name_tv);
		authorLabel = itemView.findViewById(R.id.book_author_tv);
		profileLabel = itemView.findViewById(R.id.book_profile_tv);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Book) {
			Book book = (Book)adapterItem;
			// The first argument to loadImage is the holder's image tag as a string, or null when
			// no tag is set.
			bookImage.loadImage(getImageTag() == null ? null : getImageTag().toString(), book.getImgUrl(), null, true);
			nameLabel.setText(book.getName());
			String author = book.getAuthor();
			String speaker = book.getSpeaker();
			String status = book.getStatus();
			// The three fields are joined with tabs after fixed labels, so a null author, speaker
			// or status appears as the text null.
			authorLabel.setText("作者：" + author + "\t播讲：" + speaker + "\t状态：" + status);
			profileLabel.setText(book.getProfile());
		}
	}
	
}
