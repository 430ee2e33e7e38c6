// Stand-in for Glide 4 under its obfuscated name: AppGlideModule (com.bumptech.glide.e.a_2).
package com.bumptech.glide.e;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;

public abstract class a_2 {
    /** Registers components. */
    public void a(Context context, e_2 glide, j registry) {
    }

    /** Applies options to the builder. */
    public void a(Context context, f_2 builder) {
    }
}
