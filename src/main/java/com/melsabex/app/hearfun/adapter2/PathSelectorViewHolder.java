/*
 * Shows a PathItem's icon resource and name in a list row.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.viewitem.PathItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class PathSelectorViewHolder extends ItemClickHelper {
	private ImageView iconView;
	private TextView nameView;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		iconView = itemView.findViewById(R.id.element_icon);
		nameView = itemView.findViewById(R.id.element_name);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {

			// There is no instanceof check here, so any non-null item must be a PathItem, or the
			// cast throws ClassCastException. A null item leaves the row unchanged.
			PathItem pathItem = (PathItem) item;
			iconView.setImageResource(pathItem.iconRes);
			nameView.setText(pathItem.name);

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_path_selector_listview;
	}

}
