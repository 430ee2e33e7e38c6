// Stand-in for an obfuscated animation library's ViewHelper (com.c.c.a_2), handing on to View's
// properties.
package com.c.c;

import android.view.View;

public final class a_2 {
    private a_2() {
    }

    /** Sets the alpha. */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Sets the horizontal translation. */
    public static void b(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
