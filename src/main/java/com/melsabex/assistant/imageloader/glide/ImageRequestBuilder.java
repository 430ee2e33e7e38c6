/*
 * A request builder subclass in which each inherited single-letter method is overridden to forward
 * to a named method. The named method calls the parent version and casts the result back to
 * ImageRequestBuilder. Both names therefore share one code path, and callers can chain without
 * casting.
 */
package com.melsabex.assistant.imageloader.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    /**
     * Package-private; in the code shown, ImageRequestManager.asType is what creates instances.
     */
    ImageRequestBuilder(@NonNull e_2 glide, @NonNull l requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull e options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable Object model) {
        return loadModel(model);
    }

    @Override
    @CheckResult
    public k b() {
        return copyBuilder();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull e options) {
        return (ImageRequestBuilder<TranscodeType>) super.a(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadModel(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Returns copyBuilder instead of using Object.clone, so the copy is whatever the parent's b()
     * returns, cast to this type.
     */
    @CheckResult
    @Override
    public Object clone() {
        return copyBuilder();
    }
}
