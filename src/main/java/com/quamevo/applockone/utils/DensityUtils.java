/*
 * Converts dp to pixels with the display density; e.g. 10 dp at density 1.5 gives (int)(15 + 0.5)
 * = 15.
 */
package com.quamevo.applockone.utils;

import android.content.Context;

public class DensityUtils {
    /** Pixels for a size in dp, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
