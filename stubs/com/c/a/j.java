// Stand-in for an obfuscated animation library's ObjectAnimator (com.c.a.j), handing on to
// android.animation.ObjectAnimator.
package com.c.a;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

public class j extends a_2 {
    private j(ObjectAnimator animator) {
        super(animator);
    }

    /** Animates a float property of the target, e.g. "rotation" or "translationX". */
    public static j a(Object target, String property, float... values) {
        return new j(ObjectAnimator.ofFloat(target, property, values));
    }

    /** Sets the duration in milliseconds. */
    public j a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** Sets the repeat count; -1 repeats forever. */
    public void a(int repeatCount) {
        ((ObjectAnimator) animator).setRepeatCount(repeatCount);
    }

    /** Sets the repeat mode; 1 restarts. */
    public void b(int repeatMode) {
        ((ObjectAnimator) animator).setRepeatMode(repeatMode);
    }

    /** Sets the interpolator; null is linear. */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }
}
