/*
 * Binds a PlayEntity to a listen-history row that is wrapped in a SlideView. The title is the
 * current book name, and the subtitle shows the current chapter and the formatted play time. The
 * cover is loaded from the book's detail URI. A tap on the slide's delete control sends the
 * entity's stored SlideView to the item-click listener's long-click callback. The row uses the
 * same layout and wrapping as the book-history holder.
 */
package com.melsabex.app.hearfun.adapter2;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.TimeUtils;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.UrlUtils;

/**
 * 书籍听书历史记录.
 */
public class PlayHistoryViewHolder extends ItemClickHelper implements
		View.OnClickListener {
	TextView titleView, subTitleView;
	BookView bookImageView;

	/**
	 * The layout is inflated with a null parent, hence the InflateParams suppression. The holder
	 * listens only on the SlideView's delete view, so onClick fires only from there in this class.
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
		// Before binding, the cover shows the default drawable centred, with the book-info text
		// hidden.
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
			if (item instanceof PlayEntity) {
				PlayEntity entity = (PlayEntity) item;
				// itemView is the SlideView from createView. It is stored on the entity so onClick
				// can hand it to the listener.
				entity.slideView = (SlideView) itemView;
				titleView.setText(entity
						.getCurBookName());
				// The entity must have a current chapter, or this call throws
				// NullPointerException.
				String name = entity.getCurChapter().getName();
				String time = TimeUtils.formatTime(entity
						.getCurTime());
				// A debug line with the book name and the formatted detail URI is logged on every
				// bind.
				AppLog.debug("====>book.name="
						+ entity
								.getCurBookName()
						+ "||url="
						+ UrlUtils.format(entity
								.getCurBookDetailUri()));
				// The chapter name and the time are joined inside the bracketed play-position
				// text.
				subTitleView.setText("播放到【" + name + "|" + time + "】");
				bookImageView
						.loadImage(this.getImageTag() == null ? null
								: this.getImageTag().toString(), null, entity
								.getCurBookDetailUri(), false);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		// No layout id is given, because createView supplies the wrapped row itself.
		return -1;
	}

	@Override
	public void onClick(View v) {
		// A delete tap is reported as a long click with the entity's SlideView. currentItem must
		// be a PlayEntity, and nothing happens without a listener.
		if (getItemClickListener() != null) {
			PlayEntity entity = (PlayEntity) currentItem;
			getItemClickListener().onItemLongClick(entity.slideView, currentItem, position);
		}
	}

}
