/*
 * Resolves each activity's label and launcher-size icon once and keeps them, keyed by
 * ComponentName. When an app's resources or icon cannot be loaded, it falls back to the system
 * default app icon. fillItem locks the cache, gets or builds the entry, and copies the label and
 * bitmap onto the AppShortcut, so later items with the same component reuse the same values. Icons
 * load at the launcher's large-icon density, which the constructor reads before it builds the
 * default bitmap.
 */
package com.quamevo.applockone;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.well.swipecomm.utils.IconUtils;

import java.util.HashMap;

public class IconCache
{
    /**
     * Holds a label and bitmap that are shared by every AppShortcut of one component.
     */
    private static class CacheEntry
    {
        public Bitmap icon;
        public String label;
    }

    private final LockApplication context;
    private final Bitmap defaultIcon;
    private int iconDensity;
    private final HashMap<ComponentName, CacheEntry> cache = new HashMap<>(50);
    private final PackageManager packageManager;

    public IconCache(LockApplication context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.context = context;
        this.packageManager = context.getPackageManager();
        // This must be set before createDefaultIcon below, which loads the icon through loadIcon
        // at this density.
        this.iconDensity = am.getLauncherLargeIconDensity();
        this.defaultIcon = createDefaultIcon();
    }

    public Drawable getDefaultIcon() {
        // Loads the framework's stock app icon from the system resources at the launcher density.
        return loadIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public Drawable loadIcon(Resources resources, int id) {
        Drawable icon = null;
        try {
            icon = resources.getDrawableForDensity(id, iconDensity);
        } catch (Resources.NotFoundException e) {}
        // A lookup that fails or returns null falls back to the stock icon. getDefaultIcon calls
        // back into this method, so the stock icon must resolve for the fallback to end.
        if (icon == null) {
            return getDefaultIcon();
        }
        return icon;
    }

    public Drawable getIcon(ResolveInfo info) {
        return getIcon(info.activityInfo);
    }

    /**
     * gets the icon for the specified application
     *
     * @param info ActivityInfo class that wraps the app info
     */
    public Drawable getIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int id = info.getIconResource();
            // getIconResource returns the activity's icon or, if it has none, the application's
            // icon. An id of 0 means neither declares one.
            if (id != 0) {
                return loadIcon(resources, id);
            }
        }
        return getDefaultIcon();
    }

    /*
     create icon for default app icon (icon missing)
     */
    private Bitmap createDefaultIcon() {
        Drawable defaultIcon = getDefaultIcon();
        // Clamps each side to at least 1 pixel, because a drawable with no intrinsic size reports
        // -1, which createBitmap rejects.
        Bitmap icon = Bitmap.createBitmap(Math.max(defaultIcon.getIntrinsicWidth(), 1), Math.max(defaultIcon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        defaultIcon.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        defaultIcon.draw(canvas);
        // Detaches the bitmap so the canvas no longer draws into it.
        canvas.setBitmap(null);
        return icon;
    }

    //---------------------------------------------------------------------------------------------
    // main methods
    //---------------------------------------------------------------------------------------------

    /**
     * fills in the icon and label of a resolved app
     *
     * @param item    AppShortcut
     * @param info    ResolveInfo
     * @param labelMap cache of labels keyed by component name, may be null
     */
    public void fillItem(AppShortcut item, ResolveInfo info, HashMap<Object, CharSequence> labelMap) {
        // Locking the map keeps concurrent callers from both building the same entry or reading
        // one that is half filled.
        synchronized (cache) {
            CacheEntry entry = getEntry(item.component, info, labelMap);
            item.label = entry.label;
            item.icon = entry.icon;
        }
    }

    private CacheEntry getEntry(ComponentName component, ResolveInfo info, HashMap<Object, CharSequence> labelMap)
    {
        // On a hit, the cached entry is returned as it is and labelMap is not consulted.
        CacheEntry entry = cache.get(component);
        if (entry == null) {
            entry = new CacheEntry();
            // The entry is stored before its fields are set. This is only safe because getEntry
            // runs solely under fillItem's lock.
            this.cache.put(component, entry);
            ComponentName key = LauncherModel.toComponentName(info);
            // Without a map, or on a map miss, the label is loaded and written back into the map.
            // For example, after a new IconCache is made, the same component's label is read from
            // the map instead of the package manager.
            if (labelMap == null || !labelMap.containsKey(key)) {
                entry.label = info.loadLabel(packageManager).toString();
                if (labelMap != null) {
                    labelMap.put(key, entry.label);
                }
            } else {
                entry.label = labelMap.get(key).toString();
            }
            if (entry.label == null) {
                // Falls back to the activity's class name when no label was found.
                entry.label = info.activityInfo.name;
            }
            // The icon is turned into a bitmap through IconUtils, using the application context.
            entry.icon = IconUtils.createIconBitmap(getIcon(info), context);
        }
        return entry;
    }
}
