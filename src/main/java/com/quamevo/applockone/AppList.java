/*
 * Builds a list of the activities that answer the MAIN/HOME intent, each wrapped as an
 * AppShortcut, with no two entries for the same component. loadHomeApps asks the package manager
 * for matching activities and passes each one through addItem, which appends to dedupedApps only
 * if that component is not already there. The shared IconCache fills in each item's label and icon
 * while the item is built.
 */
package com.quamevo.applockone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppList
{
    public ArrayList<AppShortcut> apps = new ArrayList<AppShortcut>(42);
    public ArrayList<AppShortcut> sortedApps = new ArrayList<AppShortcut>(42);
    public ArrayList<AppShortcut> hiddenApps = new ArrayList<AppShortcut>();
    public ArrayList<AppShortcut> visibleApps = new ArrayList<AppShortcut>();
    public ArrayList<AppShortcut> dedupedApps = new ArrayList<AppShortcut>();
    private IconCache iconCache;

    public AppList(IconCache iconCache)
    {
        this.iconCache = iconCache;
    }

    public void addItem(AppShortcut info)
    {
        // This is a linear scan per add, so n items cost up to n² comparisons. Two resolves of the
        // same package and class count as one entry.
        if (!containsComponent(dedupedApps, info.component)) {
            dedupedApps.add(info);
        }
    }

    public void loadHomeApps(Context context)
    {
        List<ResolveInfo> results = queryHomeActivities(context);
        if (results.size() > 0)
        {
            Iterator<ResolveInfo> resultiter = results.iterator();
            while(resultiter.hasNext())
            {
                ResolveInfo resolveInfo = resultiter.next();
                // With a null label map, each label comes from the IconCache entry or is loaded
                // fresh from the package manager.
                addItem(new AppShortcut(context.getPackageManager(), resolveInfo, iconCache, null));
            }
        }
    }

    private static boolean containsComponent(ArrayList<AppShortcut> list, ComponentName component)
    {
        int l = list.size();
        for (int i = 0; i < l; i++)
        {
            if(list.get(i).component.equals(component))
            {
                return true;
            }
        }
        return false;
    }

    private static List<ResolveInfo> queryHomeActivities(Context context)
    {
        PackageManager manager = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN);
        query.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only activities that also accept the default category.
        List<ResolveInfo> result = manager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
        if(result != null) {
            return result;
        }
        // Returns an empty list rather than null, so loadHomeApps can call size() without a check.
        return new ArrayList<ResolveInfo>();
    }

}
