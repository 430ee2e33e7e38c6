// Stand-in for an obfuscated animation library's ValueAnimator (com.c.a.n), handing on to
// android.animation.ValueAnimator.
package com.c.a;

import android.animation.ValueAnimator;

public class n extends a_2 {
    public interface b_2 {
        void a(n animation);
    }

    private n(ValueAnimator animator) {
        super(animator);
    }

    /** An animator between int values. */
    public static n b(int... values) {
        return new n(ValueAnimator.ofInt(values));
    }

    /** Sets the duration in milliseconds. */
    public n b(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void a(final b_2 listener) {
        ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(n.this);
            }
        });
    }

    /** The current animated value. */
    public Object k() {
        return ((ValueAnimator) animator).getAnimatedValue();
    }
}
