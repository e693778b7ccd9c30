/*
 * Stand-in for the edge-swipe library's icon helper (the library is not served by any
 * registry): renders icons as square bitmaps of the launcher icon size.
 */
package com.well.swipecomm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class IconUtils {

    private static int iconSize(Context context) {
        return context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = iconSize(context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Throws NullPointerException for a null bitmap (an undecodable blob).
     */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = iconSize(context);
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
}
