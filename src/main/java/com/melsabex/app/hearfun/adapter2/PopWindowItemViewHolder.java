/*
 * Styles one entry of a pop-up item list from a PopWindowItem: its text, background, optional left
 * and right icons, and text colour. A value of -1 in any resource field means the field is not
 * set. When no background is given, the background is picked from the entry's place in the list,
 * using the position and count passed to bindData.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.viewitem.PopWindowItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class PopWindowItemViewHolder extends ItemClickHelper {
	ImageView leftIconView, rightIconView;
	TextView textView;
	LinearLayout itemBackground;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		leftIconView = itemView.findViewById(R.id.pop_iv_left);
		rightIconView = itemView.findViewById(R.id.pop_iv_right);
		textView = itemView.findViewById(R.id.pop_tv);
		itemBackground = itemView
				.findViewById(R.id.pop_window_item_bg);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof PopWindowItem) {
				PopWindowItem popItem = (PopWindowItem) item;
				// Empty text leaves the previous text in place, so on a recycled row the old text
				// can remain.
				if (StringUtils.isNotEmpty(popItem.text)) {
					textView.setText(popItem.text);
				}

				// 未指定背景时按位置选择单项、顶部、底部或中间的背景
				if (-1 != popItem.backgroundRes) {
					// An explicit background overrides the position-based choice entirely.
					itemBackground.setBackgroundResource(popItem.backgroundRes);
				} else {
					// position is the item index and count the item count. With four
					// items, index 0 is top, 3 is bottom, and 1 and 2 are middle. A single item
					// gets the single-style background.
					if (count == 1) {
						itemBackground
								.setBackgroundResource(R.drawable.popwindow_ios_style_item_single_selector);
					} else {
						if (position == 0) {
							itemBackground
									.setBackgroundResource(R.drawable.popwindow_item_top_selector);
						} else if (count - 1 == position) {
							itemBackground
									.setBackgroundResource(R.drawable.popwindow_item_bottom_selector);
						} else {
							itemBackground
									.setBackgroundResource(R.drawable.popwindow_item_midle_selector);
						}
					}
				}

				// A missing icon is hidden with GONE, so a recycled row does not keep an old icon
				// or leave a gap.
				if (-1 != popItem.leftIconRes) {
					leftIconView.setImageResource(popItem.leftIconRes);
					leftIconView.setVisibility(View.VISIBLE);
				} else {
					leftIconView.setVisibility(View.GONE);
				}
				// Without a colour resource the text colour is not reset, so a recycled row keeps
				// whatever colour it had before.
				if (-1 != popItem.textColorRes) {
					textView.setTextColor(MyApplication.getInstance()
							.getResources().getColor(popItem.textColorRes));
				}
				if (-1 != popItem.rightIconRes) {
					rightIconView.setImageResource(popItem.rightIconRes);
					rightIconView.setVisibility(View.VISIBLE);
				} else {
					rightIconView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popwindow_common_bottom_up_items;
	}

}
