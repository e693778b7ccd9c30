/*
 * Loads the swipe service's item list and the installed launcher apps, and hands both to a
 * LoadCallbacks receiver. startLoading runs an AppLoadTask directly on the calling thread. The
 * task signals onPreLoad, then reads favorites rows of item_type 1 into AppShortcut items with
 * resolved icons and delivers them through onItemsLoaded. It then signals onPostLoad, queries
 * launcher activities, sorts them by collated label and fills the shared AppList (onAppsLoaded),
 * and finally asks that AppList to load home apps. setCallbacks must be called before
 * startLoading, and the receiver is held only weakly; lock records are served from a
 * LockInfoManager.
 */
package com.quamevo.applockone;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.InfoRecord;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.well.swipecomm.utils.IconUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LauncherModel extends BroadcastReceiver {
    private final HandlerThread loaderThread = new HandlerThread("swipe-load");
    private final Handler handler = new Handler();
    /**
     * Shared with callers through getAppList; each launcher load replaces the contents of its apps
     * list in place rather than swapping in a new object.
     */
    private AppList appList;
    private IconCache iconCache;
    private LockApplication app;
    /**
     * Replaced on every startLoading call by a fresh task, which also means a fresh, empty label
     * cache for each load.
     */
    public AppLoadTask loader;
    /**
     * Rendered once in the constructor from the icon cache's default icon; getDefaultIcon hands
     * out bitmaps created from it rather than this field itself.
     */
    private Bitmap defaultIcon;
    private LockInfoManager lockInfoStore;

    // receives the load results
    private WeakReference<LoadCallbacks> callbacks;

    /**
     * The AppList and this model share one IconCache, and the default icon is rendered here, so
     * the cache must already be able to supply its default icon when the model is constructed.
     */
    public LauncherModel(LockApplication app, IconCache iconCache) {
        this.app = app;
        this.appList = new AppList(iconCache);
        this.iconCache = iconCache;
        defaultIcon = IconUtils.createIconBitmap(this.iconCache.getDefaultIcon(), app);
        lockInfoStore = new LockInfoManager(this.app);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }

    public static interface LoadCallbacks {
        public void onPreLoad();

        public void onAppsLoaded(final ArrayList<AppShortcut> apps);

        public void onPostLoad();

        public void onItemsLoaded(final ArrayList<AppShortcut> apps);
    }

    /**
     * Must be called before startLoading, because every notify step dereferences this reference;
     * only a weak reference is kept, so the caller has to keep the receiver reachable for the
     * whole load.
     */
    public void setCallbacks(LoadCallbacks callbacks) {
        this.callbacks = new WeakReference<>(callbacks);
    }

    /**
     * Calls run directly instead of posting it to another thread, so all querying and every
     * callback happen synchronously on the caller's thread before this method returns.
     */
    public void startLoading() {
        loader = new AppLoadTask(app);
        loader.run();
    }

    public AppList getAppList() {
        return appList;
    }

    public Bitmap getDefaultIcon() {
        return Bitmap.createBitmap(defaultIcon);
    }

    /**
     * Each instance owns one label cache, which is passed to both the sorting comparator and each
     * AppShortcut it builds, so labels loaded while sorting are available when the shortcuts are
     * created.
     */
    private class AppLoadTask implements Runnable {
        private Context context;

        private HashMap<Object, CharSequence> labelCache;

        public AppLoadTask(Context context) {
            this.context = context;
            labelCache = new HashMap<>();
        }

        /**
         * Callbacks arrive in this order: onPreLoad, onItemsLoaded (from loadSwipeItems),
         * onPostLoad, onAppsLoaded, and then the AppList reload. onPostLoad therefore fires before
         * the launcher list has been built.
         */
        @Override
        public void run() {
            notifyLoadStart();

            loadSwipeItems();
            notifyLoadFinish();

            loadLaunchers();
            refreshAppList();
        }

        private void notifyLoadStart() {
            callbacks.get().onPreLoad();
        }

        /**
         * Lists every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, sorts them by
         * label, and rebuilds appList.apps in that order with one AppShortcut per activity.
         */
        private void loadLaunchers() {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
            Collections.sort(apps, new AppLabelComparator(manager, labelCache));

            // Clearing first keeps repeated loads from appending a second copy of every app to the
            // shared list.
            if (appList.apps.size() > 0) {
                appList.apps.clear();
            }

            for (int i = 0; i < apps.size(); i++) {
                appList.apps.add(new AppShortcut(manager, apps.get(i), iconCache, labelCache));
            }

            // The receiver gets its own list object holding the same AppShortcut instances, so
            // adding to or removing from it does not change appList.apps.
            ArrayList<AppShortcut> appItems = new ArrayList<>();

            if (appItems.size() > 0) {
                appItems.clear();
            }

            appItems.addAll(appList.apps);
            callbacks.get().onAppsLoaded(appItems);
        }

        private void refreshAppList() {
            appList.loadHomeApps(context);
        }

        private void notifyLoadFinish() {
            callbacks.get().onPostLoad();
        }

        /**
         * Reads only favorites rows whose item_type is 1 and turns each one into an AppShortcut;
         * the result goes to onItemsLoaded instead of being returned.
         */
        public void loadSwipeItems() {
            Cursor c = context.getContentResolver()
                    .query(AppContract.Uris.favoritesUri, null,
                            "item_type=?",
                            new String[]{String.valueOf(1)}, null);
            ArrayList<AppShortcut> items = new ArrayList<>();
            // With no matching rows the cursor reports isAfterLast right away, so the loop is
            // skipped and an empty list is delivered.
            c.moveToFirst();
            // Each lookup throws IllegalArgumentException if the provider's result lacks that
            // column, so all seven columns must be present even when a row's icon type never reads
            // some of them.
            final int itemTypeIdx = c.getColumnIndexOrThrow("item_type");
            final int itemTitleIdx = c.getColumnIndexOrThrow("item_title");
            final int itemIntentIdx = c.getColumnIndexOrThrow("item_intent");
            final int iconTypeIdx = c.getColumnIndexOrThrow("icon_type");
            final int iconPackageIdx = c.getColumnIndexOrThrow("icon_package");
            final int iconResourceIdx = c.getColumnIndexOrThrow("icon_resource");
            final int iconBitmapIdx = c.getColumnIndexOrThrow("icon_bitmap");

            while (!c.isAfterLast()) {
                final int itemType = c.getInt(itemTypeIdx);
                final String itemTitle = c.getString(itemTitleIdx);
                final String itemIntentStr = c.getString(itemIntentIdx);
                final int iconType = c.getInt(iconTypeIdx);
                final Bitmap bitmap;

                Intent itemIntent = null;
                // An unparsable intent URI is silently ignored and leaves the item's intent null.
                try {
                    itemIntent = Intent.parseUri(itemIntentStr, 0);
                } catch (URISyntaxException e) {
                }
                AppShortcut item = new AppShortcut();
                item.itemType = itemType;
                item.title = itemTitle;
                item.intent = itemIntent;

                // Icon resolution by icon_type: 0 tries the named resource in the named package,
                // then the stored blob, then the default icon; 1 uses only the blob; any other
                // value goes straight to the default. For example, a type 1 row whose blob decodes
                // gets that bitmap with isChecked true, while one with an empty or bad blob gets
                // the default with isChecked false and isSelected true.
                switch (iconType) {
                    case 0: {
                        String packageName = c.getString(iconPackageIdx);
                        String resourceName = c.getString(iconResourceIdx);

                        PackageManager packageManager = context.getPackageManager();
                        Bitmap icon = null;

                        try {
                            Resources resources = packageManager.getResourcesForApplication(packageName);
                            if (resources != null) {
                                // With null type and package arguments, getIdentifier only
                                // resolves a fully qualified package:type/entry name and returns 0
                                // otherwise.
                                final int id = resources.getIdentifier(resourceName, null, null);
                                icon = IconUtils.createIconBitmap(iconCache.loadIcon(resources, id), context);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // When the package is not installed, the caught exception leaves icon
                        // null, so the stored blob becomes the fallback.
                        if (icon == null) {
                            icon = decodeIconBlob(c, iconBitmapIdx, context);
                        }

                        // On this path only isSelected is set when falling back to the default;
                        // isChecked keeps the value AppShortcut starts with.
                        if (icon == null) {
                            icon = getDefaultIcon();
                            item.isSelected = true;
                        }
                        bitmap = icon;
                        break;
                    }

                    case 1: {
                        Bitmap icon = decodeIconBlob(c, iconBitmapIdx, context);
                        if (icon == null) {
                            icon = getDefaultIcon();
                            item.isChecked = false;
                            item.isSelected = true;
                        } else {
                            item.isChecked = true;
                        }
                        bitmap = icon;
                        break;
                    }

                    default: {
                        bitmap = getDefaultIcon();
                        item.isSelected = true;
                        item.isChecked = false;
                    }
                }

                item.icon = bitmap;
                items.add(item);

                c.moveToNext();
            }
            c.close();

            callbacks.get().onItemsLoaded(items);
        }
    }

    /**
     * A ResolveInfo carries activity or service details; the activity's package and class are
     * used, and serviceInfo is read only when activityInfo is null.
     */
    static ComponentName toComponentName(ResolveInfo info) {
        return info.activityInfo != null ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name) : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /**
     * Raw Comparator: both arguments are cast to ResolveInfo, so it may only sort lists of
     * ResolveInfo; it orders them by label with the default-locale Collator.
     */
    public static class AppLabelComparator implements Comparator {
        private PackageManager packageManager;
        private HashMap<Object, CharSequence> labelCache;
        private Collator collator;

        AppLabelComparator(PackageManager packageManager, HashMap<Object, CharSequence> labelCache) {
            this.packageManager = packageManager;
            this.labelCache = labelCache;
            collator = Collator.getInstance();
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLabels((ResolveInfo) lhs, (ResolveInfo) rhs);
        }

        /**
         * Labels are looked up in the shared cache by ComponentName, then loaded and stored on a
         * miss, so a label is loaded once rather than on every comparison. For example, comparing
         * A with B and then A with C loads A's label only during the first call.
         */
        public final int compareLabels(ResolveInfo info1, ResolveInfo info2) {
            ComponentName name1 = LauncherModel.toComponentName(info1);
            ComponentName name2 = LauncherModel.toComponentName(info2);
            CharSequence label1;
            if (labelCache.containsKey(name1)) {
                label1 = labelCache.get(name1);
            } else {
                label1 = info1.loadLabel(packageManager).toString();
                labelCache.put(name1, label1);
            }

            CharSequence label2;
            if (labelCache.containsKey(name2)) {
                label2 = labelCache.get(name2);
            } else {
                label2 = info2.loadLabel(packageManager).toString();
                labelCache.put(name2, label2);
            }
            return collator.compare(label1, label2);
        }
    }


    /**
     * Returns null instead of throwing: a null blob (where data.length fails) or any error while
     * decoding or building the icon is swallowed.
     */
    public Bitmap decodeIconBlob(Cursor c, int iconColumnIndex, Context context) {
        byte[] data = c.getBlob(iconColumnIndex);
        Bitmap bitmap = null;
        try {
            bitmap = IconUtils.createIconBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), context);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Builds the same favorites item list as loadSwipeItems, with the same icon rules, but returns
     * it to the caller instead of calling onItemsLoaded and logs an unparsable intent URI. It
     * queries through the given context and touches no callbacks, so it does not depend on
     * setCallbacks.
     */
    public ArrayList<AppShortcut> loadAppItems(Context context) {
        Cursor c = context.getContentResolver()
                .query(AppContract.Uris.favoritesUri, null,
                        "item_type=?",
                        new String[]{String.valueOf(1)}, null);
        ArrayList<AppShortcut> items = new ArrayList<>();
        c.moveToFirst();
        final int itemTypeIdx = c.getColumnIndexOrThrow("item_type");
        final int itemTitleIdx = c.getColumnIndexOrThrow("item_title");
        final int itemIntentIdx = c.getColumnIndexOrThrow("item_intent");
        final int iconTypeIdx = c.getColumnIndexOrThrow("icon_type");
        final int iconPackageIdx = c.getColumnIndexOrThrow("icon_package");
        final int iconResourceIdx = c.getColumnIndexOrThrow("icon_resource");
        final int iconBitmapIdx = c.getColumnIndexOrThrow("icon_bitmap");

        while (!c.isAfterLast()) {
            final int itemType = c.getInt(itemTypeIdx);
            final String itemTitle = c.getString(itemTitleIdx);
            final String itemIntentStr = c.getString(itemIntentIdx);
            final int iconType = c.getInt(iconTypeIdx);
            final Bitmap bitmap;

            Intent itemIntent = null;
            try {
                itemIntent = Intent.parseUri(itemIntentStr, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            AppShortcut item = new AppShortcut();
            item.itemType = itemType;
            item.title = itemTitle;
            item.intent = itemIntent;

            switch (iconType) {
                case 0: {
                    String packageName = c.getString(iconPackageIdx);
                    String resourceName = c.getString(iconResourceIdx);

                    PackageManager packageManager = context.getPackageManager();
                    Bitmap icon = null;

                    try {
                        Resources resources = packageManager.getResourcesForApplication(packageName);
                        if (resources != null) {
                            final int id = resources.getIdentifier(resourceName, null, null);
                            icon = IconUtils.createIconBitmap(iconCache.loadIcon(resources, id), context);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (icon == null) {
                        icon = decodeIconBlob(c, iconBitmapIdx, context);
                    }

                    if (icon == null) {
                        icon = getDefaultIcon();
                        item.isSelected = true;
                    }
                    bitmap = icon;
                    break;
                }

                case 1: {
                    Bitmap icon = decodeIconBlob(c, iconBitmapIdx, context);
                    if (icon == null) {
                        icon = getDefaultIcon();
                        item.isChecked = false;
                        item.isSelected = true;
                    } else {
                        item.isChecked = true;
                    }
                    bitmap = icon;
                    break;
                }

                default: {
                    bitmap = getDefaultIcon();
                    item.isSelected = true;
                    item.isChecked = false;
                }
            }

            item.icon = bitmap;
            items.add(item);

            c.moveToNext();
        }
        c.close();

        return items;
    }

    /**
     * Both lock queries go straight to the LockInfoManager created in the constructor and return
     * its lists as they come.
     */
    public List<CommLockInfo> getLockInfos() {
        return lockInfoStore.getUnlockedLockInfos();
    }

    public List<InfoRecord> getLockItems(Context context) {
        return lockInfoStore.getRecentHistory();
    }
}
