/*
 * Wraps one launchable activity as a favorite. It records the component, a MAIN/LAUNCHER intent,
 * app-type bits and the first install time, then takes its label and icon from IconCache.
 * toContentValues turns it into a favorites row whose icon is stored as a blob from toPngBytes.
 * Other methods delete rows through the content resolver, either by intent string or by type.
 * toContentValues reads the component from the intent that initIntent builds, so initIntent must
 * run first, as it does in the resolving constructor.
 */
package com.quamevo.applockone;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.well.swipecomm.FavoriteItem;

import java.util.HashMap;

public class AppShortcut extends FavoriteItem {

    public boolean isSelected;
    public boolean isChecked;
    public Bitmap icon;
    public ComponentName component;
    public Intent intent;
    /**
     * Bit 1 is set when the package lacks FLAG_SYSTEM, and bit 2 is added when it also has
     * FLAG_UPDATED_SYSTEM_APP. For example, an ordinary installed app gets 1.
     */
    int appFlags = 0;
    /**
     * Holds the first install time from PackageInfo, in milliseconds since the epoch.
     */
    long installTime;

    public AppShortcut() {
        index = 1;
    }

    public AppShortcut(PackageManager packageManager, ResolveInfo resolveInfo, IconCache iconCache, HashMap<Object, CharSequence> labelMap)
    {
        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        this.component = new ComponentName(packageName, resolveInfo.activityInfo.name);
        // NEW_TASK lets the intent start an activity from a non-activity context.
        // RESET_TASK_IF_NEEDED brings an existing task back to its root state where the system
        // requires it.
        initIntent(this.component, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            int flags = packageManager.getApplicationInfo(packageName, 0).flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                this.appFlags |= 1;
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    this.appFlags |= 2;
                }
            }
            this.installTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, appFlags and installTime stay 0, but the label and icon
            // are still filled in below.
            e.printStackTrace();
        }
        iconCache.fillItem(this, resolveInfo, labelMap);
    }

    void initIntent(ComponentName componentName, int flags) {
        intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(componentName);
        intent.setFlags(flags);
        index = 1;
    }

    public int removeFromFavorites(Context context) {
        // Matches rows by the exact intent.toUri(0) string, so only rows written with the same
        // component and flags are deleted.
        return context.getContentResolver().delete(AppContract.Uris.favoritesUri, "item_intent=?", new String[]{intent.toUri(0)});
    }

    public int removeByType(Context context) {
        // Deletes every favorites row of type 1, the type toContentValues writes, and not only
        // this item's row.
        return context.getContentResolver().delete(AppContract.Uris.favoritesUri, "item_type=?", new String[]{String.valueOf(1)});
    }

    public void saveToDatabase(Context context, ContentValues[] values) {
        context.getContentResolver().bulkInsert(AppContract.Uris.favoritesUri, values);
    }

    /**
     * Copies this item's component and the launch flags into the caller's intent and builds a row
     * from it. The index argument hides the inherited field, and it is the value that gets stored.
     * Returns null if the package can no longer be found.
     */
    public ContentValues toContentValues(Context context, int index, Intent intent, PackageManager packageManager) {
        intent.setComponent(this.intent.getComponent());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ContentValues values = null;
        try {
            Drawable drawable = packageManager.getApplicationInfo(this.intent.getComponent().getPackageName(), 0).loadIcon(packageManager);
            Bitmap bitmap;
            try {
                // A drawable that is not a BitmapDrawable, such as a vector or adaptive icon,
                // throws ClassCastException here and is drawn onto a new bitmap instead.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception e) {
                bitmap = drawableToBitmap(drawable);
            }
            values = new ContentValues();
            // Uses the label when one is set, otherwise the title.
            values.put("item_title", (this.label != null ? this.label : this.title).toString());
            values.put("item_intent", intent.toUri(0));
            values.put("item_index", index);
            values.put("item_type", 1);
            values.put("icon_type", 1);
            values.put("icon_bitmap", toPngBytes(bitmap));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return values;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, or 1 pixel where the drawable has none
        // (-1).
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // Drawables that are not opaque get ARGB_8888 so their alpha is kept, while opaque ones
        // use the smaller RGB_565 format.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
