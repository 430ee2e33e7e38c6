/*
 * Binds a Book to a history row that is wrapped in a SlideView. The slide's delete control is
 * reported through the item-click listener's long-click callback. createView inflates the row and
 * wraps it, and initViews sets up a default cover. bindData fills in the title and loads the cover
 * from the book's detail URL. onClick hands the SlideView stored on the book to the listener.
 */
package com.melsabex.app.hearfun.adapter2;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

/**
 * 书籍历史记录.
 */
public class BookHistoryViewHolder extends ItemClickHelper implements
		View.OnClickListener {

	TextView titleView, subTitleView;
	BookView bookImageView;

	/**
	 * The layout is inflated with a null parent, which is why InflateParams is suppressed, and it
	 * becomes the SlideView's content. The holder registers itself only on the delete view, so in
	 * this class onClick fires only from there.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View createView() {
		MyApplication application = MyApplication.getInstance();
		View convertView = LayoutInflater.from(application).inflate(
				R.layout.viewholder_listen_history_listview, null);
		SlideView slideView = new SlideView(application);
		slideView.setContentView(convertView);
		slideView.getDelView().setOnClickListener(this);
		return slideView;
	}

	@Override
	protected void initViews(View convertView) {
		// Before any book is bound, the cover shows the default drawable centred and the book-info
		// text is hidden.
		bookImageView = itemView.findViewById(R.id.book_img_bv);
		bookImageView.setBookInfoTvVisible(View.GONE);
		bookImageView.getBookImgIv().setScaleType(ImageView.ScaleType.CENTER);
		bookImageView.getBookImgIv().setImageResource(
				R.drawable.ic_def_bookview);
		titleView = itemView.findViewById(R.id.book_title_tv);
		subTitleView = itemView.findViewById(R.id.book_sub_title_tv);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof Book) {
				Book book = (Book) item;
				// The book keeps this row's SlideView so that onClick can pass it on. itemView
				// must be the SlideView built in createView, or this cast throws
				// ClassCastException.
				book.slideView = (SlideView) itemView;
				titleView.setText(book.getName());
				// The subtitle is cleared on every bind, so a recycled row never keeps old
				// subtitle text.
				subTitleView.setText("");
				bookImageView.loadImage(
						this.getImageTag() == null ? null : this.getImageTag().toString(),
						null, book.getDetailUrl(), false);
			}
		}
	}

	/**
	 * No layout id is given here because createView builds the row itself. Holders whose
	 * createView returns null supply a real layout id instead.
	 */
	@Override
	protected int getLayoutId() {
		return -1;
	}

	@Override
	public void onClick(View v) {
		// A delete tap is passed on as a long click. Nothing happens without a listener, and
		// currentItem must be a Book for the cast to succeed.
		if (getItemClickListener() != null) {
			Book book = (Book) currentItem;
			getItemClickListener().onItemLongClick(book.slideView, currentItem, position);
		}
	}

}
