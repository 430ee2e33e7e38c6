/*
 * Shows a CoinItem's title and subtitle as two lines of text in the make-coin row layout.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.others.CoinItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

public class MakeCoinViewHolder extends ItemClickHelper {
	private TextView coinView;
	private TextView coinSubView;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		coinView = itemView.findViewById(R.id.make_coin_tv);
		coinSubView = itemView.findViewById(R.id.make_coin_sub_tv);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		if (null != item) {
			// A null item, or an item of another type, leaves whatever text a recycled row last
			// showed.
			if (item instanceof CoinItem) {
				CoinItem coinItem = (CoinItem) item;
				coinView.setText(coinItem.getTitle());
				coinSubView.setText(coinItem.getSubTitle());
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_make_coin_listview;
	}

}
