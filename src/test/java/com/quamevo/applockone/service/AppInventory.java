/*
 * Fills Robolectric's package manager with fake launcher apps and runs LoadAppListService's work
 * synchronously, so a test can shape the installed set and then check what the service stored.
 * install() registers a package with one MAIN/LAUNCHER activity per suffix, and uninstall() undoes
 * the default single-activity case. sync() creates the service and calls onHandleIntent on the
 * test thread. The class sits in the service's package so that it can reach onHandleIntent
 * directly.
 */
package com.quamevo.applockone.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: installs launcher apps in Robolectric's package manager and runs LoadAppListService once. */
public final class AppInventory {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private AppInventory() {
    }

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs a package labelled label with one launcher activity per given class suffix (".Main" when none). */
    public static void install(String pkg, String label, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is what the package manager returns as the app label, so label is the
        // name that lists and dialogs show.
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager().installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With no suffix there is one activity, pkg.Main; for example install("com.example.maps",
        // "Maps") adds com.example.maps.Main.
        for (String activity : activities.length == 0 ? new String[]{".Main"} : activities) {
            ComponentName component = new ComponentName(pkg, pkg + activity);
            packageManager().addActivityIfNotPresent(component);
            packageManager().addIntentFilterForActivity(component, launcher);
        }
    }

    /** Removes a package installed with its one ".Main" activity. */
    public static void uninstall(String pkg) {
        // Only the .Main activity is removed, so a package installed with other suffixes keeps
        // those activities.
        packageManager().removeActivity(new ComponentName(pkg, pkg + ".Main"));
        packageManager().removePackage(pkg);
    }

    /** One pass of the service, as its worker thread runs it for this intent. */
    public static void sync(Intent intent) {
        // create() runs onCreate before the pass, and nothing here calls onDestroy afterwards.
        Robolectric.buildService(LoadAppListService.class, intent).create().get().onHandleIntent(intent);
    }
}
