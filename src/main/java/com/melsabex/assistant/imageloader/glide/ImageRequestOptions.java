/*
 * The named methods all return ImageRequestOptions. Each inherited single-letter method is
 * overridden to call a named final method, which calls the parent version and casts the result
 * back. An override and its named method therefore run the same code. ImageRequestManager relies
 * on withOptions to turn plain options into this type before passing them to its parent.
 */
package com.melsabex.assistant.imageloader.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.d.m;
import com.bumptech.glide.g.e;
import com.bumptech.glide.i;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class ImageRequestOptions extends e implements Cloneable {
    /**
     * Returns the parent's no-argument a(), cast to this type; the a() override and clone both end
     * up here.
     */
    @CheckResult
    public final ImageRequestOptions copyOptions() {
        return (ImageRequestOptions) super.a();
    }

    @NonNull
    public final ImageRequestOptions lockOptions() {
        return (ImageRequestOptions) super.b();
    }

    @NonNull
    public final ImageRequestOptions copyLocked() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    @CheckResult
    public e a() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    /**
     * The a overloads are told apart only by parameter type: (float) goes to the size multiplier,
     * (int, int) to the override size, (m) to a transformation, (e) to other options, (i) to
     * priority and (boolean) to animation.
     */
    @Override
    @CheckResult
    @NonNull
    public e a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull m transformation) {
        return withTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull e options) {
        return withOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull i priority) {
        return withPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(boolean useAnimation) {
        return withAnimation(useAnimation);
    }

    @Override
    @NonNull
    public e b() {
        return lockOptions();
    }

    /**
     * The b overloads split the same way: a strategy, an option, a Class and a boolean go to the
     * four with- methods named for them.
     */
    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull com.bumptech.glide.d.b.i strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull com.bumptech.glide.d.h option) {
        return withOptionValue(option);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(boolean useCache) {
        return withUseCache(useCache);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withSizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    /**
     * Takes m<Bitmap> while the override accepts a raw m, so a transformation passed through a(m)
     * arrives here by an unchecked conversion.
     */
    @CheckResult
    @NonNull
    public final ImageRequestOptions withTransformation(@NonNull m<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    /**
     * ImageRequestManager calls this on a fresh instance to carry plain options over into this
     * type.
     */
    @CheckResult
    @NonNull
    public final ImageRequestOptions withOptions(@NonNull e options) {
        return (ImageRequestOptions) super.a(options);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withPriority(@NonNull i priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    @NonNull
    @Override
    public e c() {
        return copyLocked();
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withDiskCacheStrategy(@NonNull com.bumptech.glide.d.b.i strategy) {
        return (ImageRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withOptionValue(@NonNull com.bumptech.glide.d.h option) {
        return (ImageRequestOptions) super.b(option);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withAnimation(boolean useAnimation) {
        return (ImageRequestOptions) super.a(useAnimation);
    }

    /**
     * Returns copyOptions instead of calling Object.clone, so the copy comes from the parent's
     * a(), cast to this type.
     */
    @Override
    @CheckResult
    public Object clone() {
        return copyOptions();
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions withUseCache(boolean useCache) {
        return (ImageRequestOptions) super.b(useCache);
    }
}
