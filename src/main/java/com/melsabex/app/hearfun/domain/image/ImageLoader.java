package com.melsabex.app.hearfun.domain.image;

import android.content.Context;
import android.widget.ImageView;

import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageDescriptor;

/**
 * The app's entry to the image library for images addressed by URL alone (categories, slides,
 * ads). The tag groups the request with its page, so the page can cancel it.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void display(String tag, String url, ImageView view) {
        display(tag, url, view, -1, -1, null);
    }

    public void display(String tag, String url, ImageView view, DisplayOptions options) {
        display(tag, url, view, -1, -1, options);
    }

    /**
     * width and height cap the decoded size; -1 leaves that dimension to the options.
     */
    public void display(String tag, String url, ImageView view, int width, int height, DisplayOptions options) {
        if (view == null || url == null) {
            return;
        }
        ImageDescriptor descriptor = new ImageDescriptor();
        descriptor.source = url;
        descriptor.imageView = view;
        descriptor.maxDisplayWidth = width;
        descriptor.maxDisplayHeight = height;
        descriptor.setDisplayOptions(options);
        descriptor.setFlag(tag);
        com.melsabex.assistant.imageloader.ImageLoader.getInstance().displayImage(descriptor);
    }
}
