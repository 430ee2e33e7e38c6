/*
 * Binds a downloaded Chapter to a row wrapped in a SlideView, whose delete view reports back
 * through the item click listener. bindData stores both the SlideView and this holder on the
 * chapter and marks the chapter that is playing. A selection checkbox is shown only while the
 * chapter is in edit state.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class ChapterDownloadedViewHolder extends ItemClickHelper implements View.OnClickListener{
	
	public CheckBox selectCheckBox;
	TextView chapterTitle;
	public ChapterDownloadedViewHolder() {
	}
	@Override
	protected View createView() {
		// The row is built here rather than from a layout id: the inflated content is wrapped in a
		// SlideView, and this holder is set as the click listener on its delete view.
		View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.viewholder_chapter_downloaded_listview, null);
		SlideView slideView = new SlideView(MyApplication.getInstance());
		slideView.setContentView(view);
		slideView.getDelView().setOnClickListener(this);
		return slideView;
	}

	@Override
	protected int getLayoutId() {
		return -1;
	}

	@Override
	protected void initViews(View convertView) {
		chapterTitle = itemView.findViewById(R.id.chapter_title_tv);
		selectCheckBox = itemView.findViewById(R.id.select_cb);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Chapter) {
			Chapter item = (Chapter)adapterItem;
			String title = null;
			// itemView is the SlideView returned by createView, so this cast holds for rows that
			// this holder built.
			item.slideView = (SlideView)itemView;
			item.setViewHolder(this);
			
			if (item.isCurPlaying()) {
				title = item.getName() + "【正在播放】";
				chapterTitle.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.main_color));
			}else{
				title = item.getName();
				chapterTitle.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black));
			}
			if (Chapter.STATE_EDIT == item.getState()) {
				selectCheckBox.setVisibility(View.VISIBLE);
				selectCheckBox.setChecked(item.isSelected());
			}else{
				// INVISIBLE, unlike GONE, keeps the checkbox's space in the row when the chapter
				// is not in edit state.
				selectCheckBox.setVisibility(View.INVISIBLE);
			}
			
			chapterTitle.setText(title);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(getItemClickListener() != null) {
			// currentItem is the Chapter from the last bindData; the callback gets its SlideView rather
			// than the delete view.
			Chapter chapter = (Chapter) currentItem;
			getItemClickListener().onItemLongClick(chapter.slideView, currentItem, position);
		}
	}

}
