/*
 * Builds an ImageDescriptor for one ImageView, with source, cache name, size caps, placeholder
 * options and a caller's flag, and hands it to the shared ImageLoader, which does the actual
 * loading and display.
 */
package com.melsabex.app.hearfun.support;

import android.widget.ImageView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.assistant.imageloader.core.CacheConfig;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageDescriptor;
import com.melsabex.assistant.util.FileNameUtil;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.common.util.ScreenInfo;

public class ImageHelper {

	public static void display(String flag, ImageView imgView,
			String imageUrl, String fallbackUrl, boolean isResize) {
		// Nothing is shown when there is no view or when neither URL is given.
		if (imgView == null)
			return;
		if (imageUrl == null && fallbackUrl == null)
			return;
		ImageDescriptor imgDes = new ImageDescriptor();

		// 优先使用传入地址，否则使用缓存目录下的文件
		if (imageUrl != null)
			imgDes.source = imageUrl;
		else
			imgDes.source = CacheConfig.rootDir
					+ AppConstants.Paths.imageDir
					+ FileNameUtil.fromUrl(fallbackUrl);

		// With isResize the view's current height and width cap the decoded image; -1 is passed
		// for both when it is off.
		int maxHeight = 0;
		if (isResize)// 图片限缩
			maxHeight = imgView.getHeight();
		else
			maxHeight = -1;
		int maxWidth = 0;
		if (isResize)
			maxWidth = imgView.getWidth();
		else
			maxWidth = -1;

		//缓存文件名
		String cacheName = null;
		// The cache name follows fallbackUrl when given, otherwise imageUrl. It matches the cached file
		// the source falls back to above.
		if(fallbackUrl == null)
			cacheName = FileNameUtil.fromUrl(imageUrl);
		else
			cacheName = FileNameUtil.fromUrl(fallbackUrl);
		
		imgDes.cacheName = cacheName;// 缓存文件名
		imgDes.maxDisplayHeight = maxHeight;
		imgDes.maxDisplayWidth = maxWidth;
		imgDes.imageView = imgView;

		// 显示配置
		ImageView.ScaleType onBusyScaleType = ImageView.ScaleType.CENTER;
		ImageView.ScaleType onErrorScaleType = ImageView.ScaleType.CENTER_CROP;
		// The screen width and the same book placeholder drawable, used for both loading and
		// failure, go into the display options.
		int displayWidth = ScreenInfo.getInstance(MyApplication.getInstance()).width;
		int loadingResId = R.drawable.ic_def_bookview;
		int failResId = R.drawable.ic_def_bookview;

		DisplayOptions displayOptions = DisplayOptions.create(loadingResId, failResId,
				displayWidth, onBusyScaleType, onErrorScaleType);

		imgDes.setDisplayOptions(displayOptions);
		// 标记
		imgDes.setFlag(flag);
		AppLog.debug("===imgDes.maxDisplayHeight=" + imgDes.maxDisplayHeight
				+ " imgDes.maxDisplayWidth=" + imgDes.maxDisplayWidth);
		

		//显示
		com.melsabex.assistant.imageloader.ImageLoader.getInstance().displayImage(imgDes);
	}

}
