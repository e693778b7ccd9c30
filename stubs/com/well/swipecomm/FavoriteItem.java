/*
 * Stand-in for the edge-swipe library's favorite entry (the library is not served by any
 * registry): the fields the app's shortcuts share and the icon encoding for the favorites table.
 */
package com.well.swipecomm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FavoriteItem {
    /** 1 for an app shortcut, 2 for an action shortcut. */
    public int index;
    /** The item_type column of a saved favorite. */
    public int itemType;
    /** Title of a favorite read from the favorites table. */
    public String title;
    /** Label of an item made from a resolved activity. */
    public CharSequence label;

    /** The bitmap as PNG bytes, for the icon_bitmap column. */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
