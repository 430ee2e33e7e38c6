/*
 * Binds a Book to a listen-history row showing its name, the number of downloaded chapters and a
 * cover image.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class ListenHistoryViewHolder extends ItemClickHelper {

	BookView bookImage;
	TextView titleLabel;
	TextView subTitleLabel;
	public ListenHistoryViewHolder() {

	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_listen_history_listview;
	}

	@Override
	protected void initViews(View convertView) {
		bookImage = itemView.findViewById(R.id.book_img_bv);
		// The book view's own info text is hidden, and its image starts as the default drawable,
		// centred.
		bookImage.setBookInfoTvVisible(View.GONE);
		bookImage.getBookImgIv().setScaleType(ImageView.ScaleType.CENTER);
		bookImage.getBookImgIv().setImageResource(R.drawable.ic_def_bookview);
		titleLabel = itemView.findViewById(R.id.book_title_tv);
		subTitleLabel = itemView.findViewById(R.id.book_sub_title_tv);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Book) {
			Book book = (Book)adapterItem;
			titleLabel.setText(book.getName());
			int chapterCount = book.getChapterCount();
			// The count is placed inside a fixed label, so a count of 3 shows 已下载【3】章.
			subTitleLabel.setText("已下载【" + chapterCount + "】章");
			// Unlike the other book rows, this one passes null as the image URL, the detail URL in
			// the following slot, and false as the last argument.
			bookImage.loadImage(getImageTag() == null ? null : getImageTag().toString(), null, book.getDetailUrl(), false);
		}
	}
	
}
