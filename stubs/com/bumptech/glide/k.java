// Stand-in for Glide 4 under its obfuscated name: RequestBuilder (com.bumptech.glide.k). into()
// loads the model off the main thread and sets the bitmap on the view: a String model goes first
// to the registered String loaders that handle it (such as video://), then http(s) URLs are
// fetched through the registered URL loader and kept in the disk cache, and anything else is read
// as a file path ("file://" or plain) or File.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.d.c.g;
import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.c.o;
import com.bumptech.glide.d.c.r;
import com.bumptech.glide.g.e;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

public class k<T> implements Cloneable {
    private static final String TAG = "Glide";

    private final e_2 glide;
    private final l requestManager;
    private e options;
    private Object model;
    private RequestListener listener;

    /** Told on the main thread how a load ended (null bitmap = failed); true when it showed the result itself. */
    public interface RequestListener {
        boolean onResult(ImageView view, Bitmap bitmap);
    }

    /**
     * The transcode class and context are ignored, so every load ends as a Bitmap, whereas Glide's
     * RequestBuilder decodes to the class it was made for.
     */
    protected k(e_2 glide, l requestManager, Class<T> transcodeClass, Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.options = requestManager.getRequestOptions();
    }

    /** Applies options. */
    public k<T> a(e other) {
        options = options.a().a(other);
        return this;
    }

    /** Sets the model: a URL, path or File. */
    public k<T> a(Object model) {
        this.model = model;
        return this;
    }

    /** Copy. */
    @SuppressWarnings("unchecked")
    public k<T> b() {
        try {
            return (k<T>) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public k<T> listener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    /** Loads into the view, replacing any load still running for it. */
    public void into(final ImageView view) {
        // Unlike Glide, into() makes no main-thread check, shows no placeholder or error drawable
        // and applies no transformation for the view's scale type; a failed load leaves the view
        // as it was.
        requestManager.clear(view);
        final e opts = options;
        final Object source = model;
        final RequestListener done = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        final FutureTask<?>[] self = new FutureTask<?>[1];
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(source, opts);
                } catch (Exception ex) {
                    if (glide.logLevel <= Log.WARN) {
                        Log.w(TAG, "load failed: " + source, ex);
                    }
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!requestManager.isCurrent(view, self[0])) {
                            return;
                        }
                        requestManager.untrack(view, self[0]);
                        if (done != null && done.onResult(view, result)) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        }, null);
        self[0] = task;
        requestManager.track(view, task);
        glide.executor.execute(task);
    }

    @SuppressWarnings("unchecked")
    private Bitmap load(Object source, e opts) throws Exception {
        // With no override size the image is decoded at full size here, whereas Glide waits for
        // the view's layout and sizes the load to it.
        int width = scaled(opts.getOverrideWidth(), opts);
        int height = scaled(opts.getOverrideHeight(), opts);
        if (source instanceof String) {
            String s = (String) source;
            for (o<?, ?> factory : glide.registry.factories(String.class, Bitmap.class)) {
                n<String, Bitmap> loader = ((o<String, Bitmap>) factory).a(new r());
                if (loader.a(s)) {
                    n.a_2<Bitmap> data = loader.a(s, width, height, new com.bumptech.glide.d.j());
                    if (data != null) {
                        return fetchBitmap(data.fetcher, opts);
                    }
                }
            }
            if (s.startsWith("http://") || s.startsWith("https://")) {
                return decode(remote(s, opts), width, height);
            }
            source = new File(s.startsWith("file://") ? s.substring("file://".length()) : s);
        }
        if (source instanceof File) {
            return decode(readAll(new FileInputStream((File) source)), width, height);
        }
        throw new IllegalArgumentException("unsupported model: " + source);
    }

    private static int scaled(int size, e opts) {
        return size > 0 ? Math.round(size * opts.getSizeMultiplier()) : size;
    }

    private Bitmap fetchBitmap(com.bumptech.glide.d.a.d<Bitmap> fetcher, e opts) {
        final Bitmap[] out = new Bitmap[1];
        try {
            fetcher.a(opts.getPriority(), new com.bumptech.glide.d.a.d.a_2<Bitmap>() {
                @Override
                public void a(Bitmap data) {
                    out[0] = data;
                }
            });
        } finally {
            fetcher.a();
        }
        return out[0];
    }

    @SuppressWarnings("unchecked")
    private byte[] remote(String url, e opts) throws IOException {
        com.bumptech.glide.d.b.b.d cache = glide.diskCache;
        boolean cached = cache != null && opts.isUseCache() && opts.getDiskCacheStrategy().cachesSource();
        String key = opts.getSignature() == null ? url : url + "#" + opts.getSignature();
        if (cached) {
            File file = cache.get(key);
            if (file != null) {
                return readAll(new FileInputStream(file));
            }
        }
        final byte[][] out = new byte[1][];
        final IOException[] failure = new IOException[1];
        g glideUrl = new g(url);
        for (o<?, ?> factory : glide.registry.factories(g.class, InputStream.class)) {
            n<g, InputStream> loader = ((o<g, InputStream>) factory).a(new r());
            n.a_2<InputStream> data = loader.a(glideUrl) ? loader.a(glideUrl, -1, -1, new com.bumptech.glide.d.j()) : null;
            if (data == null) {
                continue;
            }
            try {
                data.fetcher.a(opts.getPriority(), new com.bumptech.glide.d.a.d.a_2<InputStream>() {
                    @Override
                    public void a(InputStream stream) {
                        try {
                            out[0] = readAll(stream);
                        } catch (IOException ex) {
                            failure[0] = ex;
                        }
                    }
                });
            } finally {
                data.fetcher.a();
            }
            break;
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        if (out[0] == null) {
            out[0] = readAll(new URL(url).openStream());
        }
        if (cached) {
            cache.put(key, out[0]);
        }
        return out[0];
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes, sampled down by powers of two while both sides stay at least the size asked. */
    private static Bitmap decode(byte[] bytes, int width, int height) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            int sample = 1;
            // Sampling stops at the largest power of two that keeps both sides at least the size
            // asked, with no further scaling, unlike Glide's downsampler. For example, a 1000x800
            // image asked at 300x300 stops at sample 2, because 250 < 300 at 4, and decodes to
            // 500x400.
            while (decodeOptions.outWidth / (sample * 2) >= width && decodeOptions.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
    }
}
