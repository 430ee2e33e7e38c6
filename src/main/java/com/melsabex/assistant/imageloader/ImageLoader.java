/*
 * Shows images in ImageViews through request managers kept one per tag, where a descriptor's null
 * flag counts as the empty tag. displayImage forgets any earlier request of the view and records
 * the descriptor as the view's current one and in its tag's running group. It then starts a bitmap
 * load whose listener shows the image or the fail image. cancelRequests clears a tag's running
 * loads into its cancelled group. resumeRequests replays only those whose view still wants the
 * same descriptor.
 */
package com.melsabex.assistant.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageDescriptor;
import com.melsabex.assistant.imageloader.core.RecyclableDrawable;
import com.melsabex.assistant.imageloader.glide.ImageRequestManager;
import com.melsabex.assistant.imageloader.glide.ImageRequestOptions;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

import org.ixrotor.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images in views through the Glide layer. Requests are grouped by their flag (the page
 * tag): each group has its own request manager, and a group's running requests can be cancelled
 * and later started again. A loaded image with a cache name is also kept as a file under
 * ImageLoaderConfig.rootPath, where later requests can read it. Called on the main thread.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader_disco";
    private static ImageLoader instance;

    private Context context;
    private e_2 glide;
    /**
     * One manager per tag, made on first use and never removed here, so cancelRequests can clear
     * that tag's loads.
     */
    private final Map<String, ImageRequestManager> managers = new HashMap<String, ImageRequestManager>();
    /**
     * Maps tag to view to descriptor for loads not yet answered; the inner maps are weak, so a
     * view no longer referenced elsewhere drops out.
     */
    private final Map<String, Map<ImageView, ImageDescriptor>> running = new HashMap<String, Map<ImageView, ImageDescriptor>>();
    private final Map<String, Map<ImageView, ImageDescriptor>> cancelled = new HashMap<String, Map<ImageView, ImageDescriptor>>();
    /**
     * The latest descriptor asked for each view; resumeRequests compares against it by identity.
     */
    private final Map<ImageView, ImageDescriptor> current = new WeakHashMap<ImageView, ImageDescriptor>();
    /**
     * Holds a view's scale type from its first displayImage, so the placeholder or fail scale type
     * set later is never taken for the view's own; it is restored when an image arrives.
     */
    private final Map<ImageView, ImageView.ScaleType> imageScaleTypes = new WeakHashMap<ImageView, ImageView.ScaleType>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(Context context, e_2 glide) {
        // The application context is kept when there is one, so the loader does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.glide = glide;
    }

    public void displayImage(final ImageDescriptor descriptor) {
        final ImageView view = descriptor.imageView;
        if (view == null) {
            return;
        }
        final DisplayOptions options = descriptor.getDisplayOptions();
        if (!imageScaleTypes.containsKey(view)) {
            imageScaleTypes.put(view, view.getScaleType());
        }
        final ImageView.ScaleType imageScaleType = imageScaleTypes.get(view);
        final String tag = descriptor.getFlag() == null ? "" : descriptor.getFlag();
        // Clearing the view's older load and its entries in every group first means a reused view,
        // such as a recycled list row, cannot receive an earlier image after this one.
        forget(view);
        current.put(view, descriptor);
        if (options != null && options.loadingResId != 0) {
            view.setScaleType(options.onBusyScaleType);
            view.setImageResource(options.loadingResId);
        }
        // Without init or a source, the view ends on the fail image (if options give one) and no
        // load starts.
        if (glide == null || descriptor.source == null) {
            LogUtil.error(TAG, glide == null ? "ImageLoaderSetup.init not called" : "no source");
            showFailure(view, options);
            return;
        }
        // Example: maxDisplayWidth -1, displayWidth 300 and maxDisplayHeight -1 give 300 by 300;
        // with no cap anywhere, both are -1.
        int width = descriptor.maxDisplayWidth > 0 ? descriptor.maxDisplayWidth
                : (options != null && options.displayWidth > 0 ? options.displayWidth : -1);
        int height = descriptor.maxDisplayHeight > 0 ? descriptor.maxDisplayHeight : width;
        // Entered in running before the load starts, so a cancelRequests issued meanwhile finds
        // it.
        running(tag).put(view, descriptor);
        manager(tag).asBitmap()
                .applyOptions(new ImageRequestOptions().withOverrideSize(width, height))
                .loadModel(descriptor.source)
                .listener(new k.RequestListener() {
                    @Override
                    public boolean onResult(ImageView target, Bitmap bitmap) {
                        // running(tag) is looked up anew because cancelRequests may have removed
                        // the tag's earlier map.
                        running(tag).remove(target);
                        if (bitmap == null) {
                            showFailure(target, options);
                            return true;
                        }
                        // The bitmap is written out before it goes into a RecyclableDrawable,
                        // which may recycle it once no view shows it.
                        keepFile(descriptor, bitmap);
                        target.setScaleType(imageScaleType);
                        target.setImageDrawable(new RecyclableDrawable(target.getResources(), bitmap));
                        return true;
                    }
                })
                .into(view);
    }

    /**
     * Stops the running requests of the tag; resumeRequests starts them again.
     */
    public void cancelRequests(String tag) {
        // A null tag maps to the empty tag, matching displayImage.
        String key = tag == null ? "" : tag;
        Map<ImageView, ImageDescriptor> requests = running.remove(key);
        if (requests == null || requests.isEmpty()) {
            return;
        }
        // The manager exists because displayImage made it for this tag when it filled the running
        // group.
        ImageRequestManager manager = managers.get(key);
        Map<ImageView, ImageDescriptor> stopped = cancelled(key);
        for (Map.Entry<ImageView, ImageDescriptor> entry : requests.entrySet()) {
            // Each view's load is cleared and its descriptor moved to the cancelled group, which
            // builds up across repeated cancels until resumeRequests takes it.
            manager.clear(entry.getKey());
            stopped.put(entry.getKey(), entry.getValue());
        }
    }

    public void resumeRequests(String tag) {
        // The whole cancelled group is taken out, and each replayed displayImage puts its view
        // back under running.
        Map<ImageView, ImageDescriptor> stopped = cancelled.remove(tag == null ? "" : tag);
        if (stopped == null) {
            return;
        }
        for (Map.Entry<ImageView, ImageDescriptor> entry : stopped.entrySet()) {
            // A view asked for another image since then keeps that one.
            if (current.get(entry.getKey()) == entry.getValue()) {
                displayImage(entry.getValue());
            }
        }
    }

    /**
     * Removes the view from every tag's groups and every manager, since the new request may carry
     * a different tag than the old one.
     */
    private void forget(ImageView view) {
        for (Map<ImageView, ImageDescriptor> requests : running.values()) {
            requests.remove(view);
        }
        for (Map<ImageView, ImageDescriptor> requests : cancelled.values()) {
            requests.remove(view);
        }
        for (ImageRequestManager manager : managers.values()) {
            manager.clear(view);
        }
    }

    private ImageRequestManager manager(String tag) {
        ImageRequestManager manager = managers.get(tag);
        if (manager == null) {
            manager = new ImageRequestManager(glide, null, null, context);
            managers.put(tag, manager);
        }
        return manager;
    }

    private Map<ImageView, ImageDescriptor> running(String tag) {
        Map<ImageView, ImageDescriptor> requests = running.get(tag);
        if (requests == null) {
            requests = new WeakHashMap<ImageView, ImageDescriptor>();
            running.put(tag, requests);
        }
        return requests;
    }

    private Map<ImageView, ImageDescriptor> cancelled(String tag) {
        Map<ImageView, ImageDescriptor> requests = cancelled.get(tag);
        if (requests == null) {
            requests = new WeakHashMap<ImageView, ImageDescriptor>();
            cancelled.put(tag, requests);
        }
        return requests;
    }

    /**
     * With no fail resource, the view keeps whatever it showed, such as the placeholder.
     */
    private static void showFailure(ImageView view, DisplayOptions options) {
        if (options != null && options.failResId != 0) {
            view.setScaleType(options.onErrorScaleType);
            view.setImageResource(options.failResId);
        }
    }

    /**
     * Writes the image to rootPath + cacheName, unless it was read from that file.
     */
    private static void keepFile(ImageDescriptor descriptor, Bitmap bitmap) {
        if (descriptor.cacheName == null || ImageLoaderConfig.rootPath == null) {
            return;
        }
        File file = new File(ImageLoaderConfig.rootPath, descriptor.cacheName);
        // A source that ends in the target's absolute path is that file itself, so it is not
        // rewritten. For example, rootPath /r and cacheName a.jpg skip a source ending in
        // /r/a.jpg.
        if (descriptor.source.endsWith(file.getAbsolutePath())) {
            return;
        }
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // Bitmaps with alpha are kept as PNG so transparency survives, others as JPEG at
            // quality 90. A failed write is only logged, and the view is unaffected.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.error(TAG, "cannot keep " + file + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
