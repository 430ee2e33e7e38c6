// Stand-in for an obfuscated animation library's AnimatorSet (com.c.a.c_2), handing on to
// android.animation.AnimatorSet.
package com.c.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

public class c_2 extends a_2 {
    public c_2() {
        super(new AnimatorSet());
    }

    /** Plays the given animators together. */
    public void a(a_2... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].animator;
        }
        ((AnimatorSet) animator).playTogether(animators);
    }
}
