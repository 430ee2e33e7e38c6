// Stand-in for Glide 4 under its obfuscated name: RequestOptions (com.bumptech.glide.g.e).
// A locked options object is copied on change, so shared defaults stay unchanged.
package com.bumptech.glide.g;

import android.graphics.Bitmap;

import com.bumptech.glide.d.b.i;
import com.bumptech.glide.d.h;
import com.bumptech.glide.d.m;

public class e implements Cloneable {
    float sizeMultiplier = 1f;
    int overrideWidth = -1;
    int overrideHeight = -1;
    com.bumptech.glide.i priority = com.bumptech.glide.i.NORMAL;
    i diskCacheStrategy = i.ALL;
    h signature;
    boolean useCache = true;
    private boolean locked;

    private e copy() {
        try {
            e copy = (e) super.clone();
            copy.locked = false;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    private e editable() {
        return locked ? copy() : this;
    }

    /** Copy. */
    public e a() {
        return copy();
    }

    /** Lock. */
    public e b() {
        locked = true;
        return this;
    }

    /** A locked copy. */
    public e c() {
        e copy = copy();
        copy.locked = true;
        return copy;
    }

    /** Scales the decoded size. */
    public e a(float sizeMultiplier) {
        e o = editable();
        o.sizeMultiplier = sizeMultiplier;
        return o;
    }

    /** Decodes to at most this size. */
    public e a(int width, int height) {
        e o = editable();
        o.overrideWidth = width;
        o.overrideHeight = height;
        return o;
    }

    /** Transformations are not applied by this stand-in. */
    public e a(m<Bitmap> transformation) {
        return editable();
    }

    /** Takes every value of the other options. */
    public e a(e other) {
        e o = editable();
        o.sizeMultiplier = other.sizeMultiplier;
        o.overrideWidth = other.overrideWidth;
        o.overrideHeight = other.overrideHeight;
        o.priority = other.priority;
        o.diskCacheStrategy = other.diskCacheStrategy;
        o.signature = other.signature;
        o.useCache = other.useCache;
        return o;
    }

    public e a(com.bumptech.glide.i priority) {
        e o = editable();
        o.priority = priority;
        return o;
    }

    /** Animations are not run by this stand-in. */
    public e a(boolean useAnimation) {
        return editable();
    }

    public e b(i strategy) {
        e o = editable();
        o.diskCacheStrategy = strategy;
        return o;
    }

    /** A signature that is part of the disk cache key. */
    public e b(h signature) {
        e o = editable();
        o.signature = signature;
        return o;
    }

    /** The decode class is fixed by the request builder here. */
    public e b(Class<?> resourceClass) {
        return editable();
    }

    /** Whether the disk cache is read and written. */
    public e b(boolean useCache) {
        e o = editable();
        o.useCache = useCache;
        return o;
    }

    public float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public com.bumptech.glide.i getPriority() {
        return priority;
    }

    public i getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public h getSignature() {
        return signature;
    }

    public boolean isUseCache() {
        return useCache;
    }
}
