/*
 * Looks up the platform's status_bar_height dimension by name at run time.
 */
package com.quamevo.applockone.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Height of the system status bar in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
