/*
 * When a package is newly installed rather than upgraded, this receiver looks up the package's
 * label and shows a non-cancelable system-window dialog that offers to lock it. Confirming writes
 * "lock_add_app" and the package name to preferences and starts LoadAppListService. After its
 * database sync, that service locks the named package and clears the flag. The packageName field
 * carries the name from onReceive to the button listener that runs later.
 */
package com.quamevo.applockone.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.service.LoadAppListService;
import com.quamevo.applockone.utils.PrefsHelper;

public class PackAddReceiver extends BroadcastReceiver {
    /**
     * Set at the top of each onReceive and read later, when the user confirms the dialog.
     */
    String packageName = null;
    String appLabel = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Package broadcasts carry a "package:" URI whose scheme-specific part is the bare name,
        // e.g. package:com.example.app gives com.example.app.
        packageName = intent.getData().getSchemeSpecificPart();

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            //获取替换的数据
            Boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            Log.i("System.out", "" + replace);

            // EXTRA_REPLACING is true when the add is part of an upgrade, so updated apps get no
            // prompt.
            if (replace == false) {
                PackageManager pm = context.getPackageManager();

                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    //应用名称
                    appLabel = pm.getApplicationLabel(appInfo).toString();

                    // The dialog is built on the application instance instead of an activity.
                    // Setting a window type before show() is what lets it appear from a receiver.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LockApplication.getInstance());
                    builder.setTitle(context.getResources().getString(R.string.app_name));
                    builder.setIcon(R.drawable.icon);
                    builder.setMessage(context.getString(R.string.pack_add, appLabel.toString()));
                    // The negative button carries the confirm text and the positive button the
                    // cancel text. Only the negative button records the lock request.
                    builder.setNegativeButton(context.getResources().getString(R.string.showChoseDialog_true), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PrefsHelper.getInstance().putBoolean("lock_add_app", true);
                            PrefsHelper.getInstance().putString("lock_add_app_name", packageName);
                            context.startService(new Intent(context, LoadAppListService.class));
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton(context.getResources().getString(R.string.showChoseDialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    // The window type must be set after create() and before show(), while the
                    // dialog's window exists but is not yet added.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    dialog.show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
