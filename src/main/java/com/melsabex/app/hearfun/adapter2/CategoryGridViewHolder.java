/*
 * Binds a Category to a grid cell showing its image and its name. The image is loaded through the
 * app's ImageLoader rather than a BookView, and the display options are built fresh on each bind.
 */
package com.melsabex.app.hearfun.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageLoader;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.melsabex.assistant.imageloader.ImageUrlHelper;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.common.util.ScreenInfo;

public class CategoryGridViewHolder extends ItemClickHelper {

	private ImageView categoryImage;
	private TextView categoryLabel;
	public CategoryGridViewHolder() {
	}
	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_category_gridview;
	}

	@Override
	protected void initViews(View convertView) {
		categoryImage = itemView.findViewById(R.id.category_img_iv);
		categoryLabel = itemView.findViewById(R.id.category_label_tv);
	}

	@Override
	public void bindData(AdapterItem adapterItem, int position, int count,
			Object... params) {
		super.bindData(adapterItem, position, count);
		if (adapterItem != null && adapterItem instanceof Category) {
			Category category = (Category)adapterItem;
	        // The category's image URI is passed through ImageUrlHelper.buildUrl with -1 for both
	        // size arguments before it is loaded.
	        String imgUri = ImageUrlHelper.buildUrl(category.getImgUri(), -1, -1);
	        final ImageLoader loader = ImageLoader.getInstance(MyApplication.getInstance());
	        String cacheKey = getImageTag() == null ? null : getImageTag().toString();
	        // The same default book drawable fills both drawable slots, and the options are
	        // completed by the screen width from ScreenInfo and the scale types CENTER and
	        // CENTER_CROP.
	        DisplayOptions options = DisplayOptions.create(R.drawable.ic_def_bookview, R.drawable.ic_def_bookview,
			             ScreenInfo.getInstance(MyApplication.getInstance()).width, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP);
			// The cache key is the holder's image tag as a string, or null when no tag is set.
			loader.display(cacheKey, imgUri, categoryImage, options);
			categoryLabel.setText(category.getName());
		}
	}
	
}
