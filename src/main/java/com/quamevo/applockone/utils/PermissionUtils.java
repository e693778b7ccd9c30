/*
 * Two static helpers: one reads the usage-stats app op for this app's uid, the other replaces Back
 * on a lock screen.
 */
package com.quamevo.applockone.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * The usage-access check that LockService's foreground detection needs, and the Back action of a
 * lock screen that stands over a locked app.
 */
public class PermissionUtils {
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both read as no access.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Goes to the home screen instead of back to the locked app, and closes the lock screen.
     */
    public static void handleBackPressed(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the launcher come up in its own task.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        // Finishing after starting home keeps the lock screen from staying in the back stack.
        activity.finish();
    }
}
