/*
 * Small wrappers over Context and PackageManager for this app's package name, version name and
 * label, plus a toggle of the window's full-screen flag.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * This app's own package facts for the about screen and the feedback mail, and the splash's
 * window style.
 */
public class PackageInfoUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the caller gets an empty string, never null.
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Full screen (no status bar) when fullScreen is true, the normal window otherwise.
     */
    public static void applyWindowStyle(Window window, boolean fullScreen) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
