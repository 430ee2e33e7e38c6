/*
 * A request manager that keeps requests on this module's types. Default options are converted to
 * ImageRequestOptions, and the inherited a(Class) and f() forward to asType and asBitmap, so every
 * builder it hands out is an ImageRequestBuilder.
 */
package com.melsabex.assistant.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class ImageRequestManager extends l {
    public ImageRequestManager(@NonNull e_2 glide, @NonNull com.bumptech.glide.manager.h lifecycle,
            @NonNull com.bumptech.glide.manager.l treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain options are wrapped so that requests keep this module's options type.
    @Override
    protected void a(@NonNull e requestOptions) {
        // Options already of this type pass through unchanged, so they are never wrapped twice.
        if (!(requestOptions instanceof ImageRequestOptions)) {
            requestOptions = new ImageRequestOptions().withOptions(requestOptions);
        }
        super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // The inherited fields a and b go into the builder's glide and context positions, with
        // this manager as its request manager.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @CheckResult
    @NonNull
    @Override
    public k a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public k f() {
        return asBitmap();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // This calls the parent f() directly; calling f() would reach the override above and loop
        // back here.
        return (ImageRequestBuilder<Bitmap>) super.f();
    }
}
