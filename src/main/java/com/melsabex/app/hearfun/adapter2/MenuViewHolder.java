/*
 * Lays out MenuViewItem cells as a grid whose width comes from the static columnCount. The right
 * divider is hidden on the last column of each row, and the bottom divider on the last row.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.viewitem.MenuViewItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class MenuViewHolder extends ItemClickHelper {
	TextView menuView;
	View rightLineView;
	View bottomLineView;
	/**
	 * One value is shared by every instance, so it applies to all menu grids at once and must be
	 * set before binding. It must not be 0, because bindData always takes a remainder by it.
	 */
	public static int columnCount = 1;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		menuView = itemView.findViewById(R.id.menu_tv);

		rightLineView = itemView.findViewById(R.id.right_line);
		bottomLineView = itemView.findViewById(R.id.bottom_line);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			if (item instanceof MenuViewItem) {
				MenuViewItem menu = (MenuViewItem) item;
				menuView.setText(menu.getMenu());

				// 每行最后一列不显示右侧分割线
				if (columnCount == 1
						|| ((position + 1) % columnCount == 0)) {
					rightLineView.setVisibility(View.INVISIBLE);
				} else {
					rightLineView.setVisibility(View.VISIBLE);
				}

				// 最后一行不显示底部分割线
				int remain = count % columnCount;
				remain = remain == 0 ? columnCount : remain;
				if (position >= (count - remain)) {
					bottomLineView.setVisibility(View.INVISIBLE);
				} else {
					bottomLineView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_menu_view;
	}

}
