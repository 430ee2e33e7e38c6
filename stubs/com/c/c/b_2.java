// Stand-in for an obfuscated animation library's ViewPropertyAnimator (com.c.c.b_2), handing on
// to View.animate(); the animation starts by itself.
package com.c.c;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class b_2 {
    private final ViewPropertyAnimator animator;

    private b_2(View view) {
        animator = view.animate();
    }

    public static b_2 a(View view) {
        return new b_2(view);
    }

    /** Animates the alpha to the value. */
    public b_2 b(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    /** Animates the horizontal translation to the value. */
    public b_2 a(float translationX) {
        animator.translationX(translationX);
        return this;
    }

    /** Sets the duration in milliseconds. */
    public b_2 a(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
