/*
 * Binds an AdItem to an ad row. The image width depends on whether the ad has any title or
 * description text. Title, description and image are then set, and the ad's exposure callback is
 * fired with the row view.
 */
package com.melsabex.app.hearfun.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageLoader;
import com.melsabex.app.hearfun.viewitem.AdItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.ScreenInfo;

public class NativeAdsViewHolder extends ItemClickHelper {
	private ImageView adsImageView;
	private TextView adsTitleView;
	private TextView adsSubView;

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews(View convertView) {
		// Views here are looked up in the passed convertView, not in itemView.
		adsImageView = convertView.findViewById(R.id.ads_img_iv);
		adsTitleView = convertView.findViewById(R.id.ads_title_tv);
		adsSubView = convertView.findViewById(R.id.ads_sub_tv);
	}

	@Override
	public void bindData(AdapterItem item, int position, int count,
			Object... payloads) {
		super.bindData(item, position, count);
		// instanceof is false for null, so this check also covers a null item. Any other type
		// leaves the row untouched.
		if (item instanceof AdItem) {
			AdItem adItem = (AdItem) item;
			// 没有标题和描述时图片按内容宽度显示
			boolean gone = TextUtils.isEmpty(adItem.getAdData().getTitle())
					&& TextUtils.isEmpty(adItem.getAdData().getDesc());
			if (gone) {
				// Otherwise the image is fixed at 80dp.
				adsImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				// 80dp is converted to pixels for the current screen density.
				adsImageView.getLayoutParams().width = ScreenInfo.dip2px(
						MyApplication.getInstance(), 80.0F);
			}
			adsTitleView.setText(adItem.getAdData().getTitle());
			adsSubView.setText(adItem.getAdData().getDesc());

			// The image is loaded from the item's image URL directly into the ad image view.
			ImageLoader.getInstance(MyApplication.getInstance()).display(null,
					adItem.getImageUrl(), adsImageView);

			// Called on every bind, so each binding, including a recycled row, makes another
			// exposure call for itemView.
			adItem.getAdData().onExposured(itemView);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_native_ads;
	}

}
