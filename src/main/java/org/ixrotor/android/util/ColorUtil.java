/*
 * Builds a two-colour ColorStateList for interactive views.
 */
package org.ixrotor.android.util;

import android.content.res.ColorStateList;

public class ColorUtil {

    /**
     * normalColor by default, activeColor while pressed, selected or focused.
     */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        // The first row whose states all match wins, so order matters; the empty last row matches
        // anything and is the fallback.
        int[][] states = {
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_focused},
                {}
        };
        int[] colors = {activeColor, activeColor, activeColor, normalColor};
        return new ColorStateList(states, colors);
    }
}
