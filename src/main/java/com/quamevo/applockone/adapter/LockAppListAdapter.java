/*
 * Binds the stored lock entries to list rows. Each entry's basic value splits the list into a
 * system group (basic 1) and an app group, and the first row of each group also shows a header
 * with a select-all box. Row and header boxes lock or unlock apps through LockInfoManager and
 * mirror the result on the CommLockInfo objects in the list. Two select-all flags and the last
 * loaded package name are kept in PrefsHelper. Each time a header row is bound,
 * refreshSystemSelectAll or refreshAppSelectAll recounts database rows and rewrites its flag
 * before the box reads it. On API 21 and up, every change first needs usage stats access; without
 * it a dialog leads to the usage access settings screen and the box is put back.
 */
package com.quamevo.applockone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.CommLockInfoDao;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.HintPopupWindow;
import com.quamevo.applockone.utils.OnLockInfoListener;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ViewInflater;
import com.quamevo.applockone.widget.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The context must be an Activity for the permission dialogs to work, because their confirm
 * handlers cast it to start the settings screen; with any other context that cast fails and the
 * exception is only printed.
 */
public class LockAppListAdapter extends BaseAdapter {
    private Context context;
    private PackageManager packageManager;
    /**
     * Starts empty so getCount returns 0 before setLockInfos is called; after that it is the
     * caller's list, whose entries the click handlers change through setLocked.
     */
    private List<CommLockInfo> lockInfos = new ArrayList<>();
    private LockInfoManager lockInfoManager;
    private DialogManager choiceDialog;
    public OnLockInfoListener lockInfoListener;

    public LockAppListAdapter(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        lockInfoManager = new LockInfoManager(context);
        choiceDialog = new DialogManager(context);
    }

    /**
     * clear() empties the list held before this call, which the caller may still reference, unless
     * it is the list passed in again. The new list is kept by reference, not copied.
     */
    public void setLockInfos(List<CommLockInfo> info) {
        if (lockInfos != info) {
            lockInfos.clear();
        }
        this.lockInfos = info;
        notifyDataSetChanged();
    }

    public void setOnLockinfoListener(OnLockInfoListener lockInfoListener) {
        this.lockInfoListener = lockInfoListener;
    }

    public int getCount() {
        return lockInfos.size();
    }

    public Object getItem(int index) {
        return lockInfos.get(index);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes the holder from a recycled row's tag, decides whether this row opens its group, binds
     * the entry, and then sets new click listeners on every call so they capture this position's
     * entry rather than the one the recycled view showed before.
     */
    public View getView(int position, View v, ViewGroup parent) {
        AppViewHolder viewHolder;
        final CommLockInfo lockInfo = lockInfos.get(position);
        if (v == null) {
            viewHolder = new AppViewHolder();
            v = ViewInflater.inflate(context, R.layout.item_main_list, parent, 1080, 1920);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.app_icon);
            viewHolder.nameView = (TextView) v.findViewById(R.id.app_name);
            viewHolder.switchView = (CheckBox) v.findViewById(R.id.switch_compat);
            viewHolder.basicRelLayout = (RelativeLayout) v.findViewById(R.id.rel_basic);
            viewHolder.appRelLayout = (RelativeLayout) v.findViewById(R.id.app_rel);
            viewHolder.groupSwitchView = (CheckBox) v.findViewById(R.id.switch_groud_compat);
            v.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) v.getTag();
        }
        // The type code is the char value of the first digit of basic, so basic 1 gives '1', which
        // is 49. A row shows the header only if it is the first position with that code, so if a
        // group's entries were split, only the first of them would get a header.
        int typeCode = getTypeCode(position);
        if (position == findPositionOfType(typeCode)) {
            viewHolder.basicRelLayout.setVisibility(View.VISIBLE);
            // Basic 1 marks the system group; its stored rows are recounted before the flag is
            // read, so the header reflects lock states changed on single rows.
            if (lockInfo.getBasic().intValue() == 1) {
                refreshSystemSelectAll();
                boolean isSelectedAll1 = PrefsHelper.getInstance().getBoolean("lock_is_select_all_SYS", false);
                viewHolder.groupSwitchView.setText(context.getResources().getString(R.string.List_Basic));
                viewHolder.groupSwitchView.setChecked(isSelectedAll1);
            } else {
                refreshAppSelectAll();
                boolean isSelectedAll2 = PrefsHelper.getInstance().getBoolean("lock_is_select_all_APP", false);
                viewHolder.groupSwitchView.setText(context.getResources().getString(R.string.List_Apps));
                viewHolder.groupSwitchView.setChecked(isSelectedAll2);
            }
        } else {
            viewHolder.basicRelLayout.setVisibility(View.GONE);
        }
        bindItemView(viewHolder.nameView, viewHolder.switchView, viewHolder.iconView, lockInfo);

        final AppViewHolder currentHolder = viewHolder;
        viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // By the time the listener runs, the box has already toggled itself, so this is
                // the new state; the dialog handlers use it to put the box back.
                final boolean checked = currentHolder.switchView.isChecked();
                // Below API 21 neither branch runs, so a click only toggles the box and nothing is
                // stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (PermissionUtils.hasUsageStatsPermission(context)) {
                        if (currentHolder.switchView.isChecked()) {
                            currentHolder.switchView.setTextColor(context.getResources().getColor(R.color.black));
                            lockInfo.setLocked(true);
                            // The entry object is updated as well, so the next bind shows the new
                            // state without reloading from the database.
                            lockInfoManager.lockApp(lockInfo.getPackageName());
                        } else {
                            currentHolder.switchView.setTextColor(context.getResources().getColor(R.color.gryu));
                            // Unlocking any member means its group is no longer fully locked, so
                            // that group's select-all flag is cleared at once.
                            if (lockInfo.getBasic().intValue() == 1) {
                                PrefsHelper.getInstance().putBoolean("lock_is_select_all_SYS", false);
                            } else {
                                PrefsHelper.getInstance().putBoolean("lock_is_select_all_APP", false);
                            }
                            lockInfo.setLocked(false);
                            lockInfoManager.unlockApp(lockInfo.getPackageName());
                            // If the unlocked package is the one stored as last loaded, that
                            // record is reset to empty; an empty stored name is never matched.
                            if (!"".equals(PrefsHelper.getInstance().getString("last_load_package_name", "")) && lockInfo.getPackageName().equals(PrefsHelper.getInstance().getString("last_load_package_name", ""))) {
                                PrefsHelper.getInstance().putString("last_load_package_name", "");
                            }
                        }
                        // Rebinding all rows makes the group header recount and show the new
                        // select-all state.
                        notifyDataSetChanged();
                    } else {
                        // Without usage access the change is not applied; the dialog offers to
                        // open the settings screen instead.
                        choiceDialog.showConfirmDialog("",
                                context.getResources().getString(R.string.dialog_tip),
                                context.getResources().getString(R.string.showChoseDialog_permitir),
                                context.getResources().getString(R.string.showChoseDialog_cancel),

                              new BatchLockListener() {
                                    @Override
                                    public void onConfirm(String btnText) {
                                        try {
                                            // Either answer restores the state the box had before
                                            // the click: checked holds the new state, so its
                                            // opposite is the old one.
                                            currentHolder.switchView.setChecked(checked ? false : true);
                                            // On API 23 and up the hint popup is shown only if
                                            // drawing over other apps is allowed; below that it is
                                            // always shown.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (Settings.canDrawOverlays(context)) {
                                                    HintPopupWindow.show(context);
                                                }
                                            } else {
                                                HintPopupWindow.show(context);
                                            }
                                            // Opens the usage access settings with request code 1,
                                            // so the hosting Activity receives the result in
                                            // onActivityResult.
                                            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                            ((Activity) context).startActivityForResult(intent, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancel(String btnText) {
                                        currentHolder.switchView.setChecked(checked ? false : true);
                                    }
                                });
                    }
                }
            }
        });

        // The header box gets a listener on every row but is visible only on group-first rows; the
        // group it acts on comes from the entry of the row it sits on.
        currentHolder.groupSwitchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final boolean checked = currentHolder.groupSwitchView.isChecked();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (PermissionUtils.hasUsageStatsPermission(context)) {
                        if (lockInfo.getBasic().intValue() == 1) {
                            onSelectAllSystemChanged(currentHolder.groupSwitchView);
                        } else {
                            onSelectAllAppsChanged(currentHolder.groupSwitchView);
                        }
                    } else {
                        choiceDialog.showConfirmDialog("",
                                context.getResources().getString(R.string.dialog_tip),
                                "PERMIT",
                                context.getResources().getString(R.string.showChoseDialog_cancel),


                                        new BatchLockListener() {
                                            @Override
                                            public void onConfirm(String btnText) {
                                                // Unlike the row dialog, the box is restored before
                                                // the try block, and below API 23 no hint popup is
                                                // shown.
                                                currentHolder.groupSwitchView.setChecked(checked ? false : true);
                                                try {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
                                                        HintPopupWindow.show(context);
                                                    }
                                                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                                    ((Activity) context).startActivityForResult(intent, 1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onCancel(String btnText) {
                                                currentHolder.groupSwitchView.setChecked(checked ? false : true);
                                            }
                                        });
                    }
                }
            }
        });
        return v;
    }

    /**
     * Walks the whole list and acts on every entry whose basic isn't 1. Checking locks each one
     * after clearing its setUnLock flag; unchecking unlocks each one and resets the last loaded
     * package name when it matches. The app flag is written once per acted-on entry, so with no
     * such entry it stays as it was.
     */
    public void onSelectAllAppsChanged(CheckBox appView) {
        for (int i = 0; i < lockInfos.size(); i++) {
            CommLockInfo lockInfo = lockInfos.get(i);
            if (appView.isChecked() && lockInfo.getBasic().intValue() != 1) {
                PrefsHelper.getInstance().putBoolean("lock_is_select_all_APP", true);
                lockInfo.setLocked(true);
                lockInfoManager.setSetUnLock(lockInfo.getPackageName(), false);
                lockInfoManager.lockApp(lockInfo.getPackageName());
            } else if (!appView.isChecked() && lockInfo.getBasic().intValue() != 1) {
                PrefsHelper.getInstance().putBoolean("lock_is_select_all_APP", false);
                lockInfo.setLocked(false);
                lockInfoManager.unlockApp(lockInfo.getPackageName());
                if (!"".equals(PrefsHelper.getInstance().getString("last_load_package_name", "")) && lockInfo.getPackageName().equals(PrefsHelper.getInstance().getString("last_load_package_name", ""))) {
                    PrefsHelper.getInstance().putString("last_load_package_name", "");
                }
            }
        }
        // Rebinds every row so row boxes and the header show the new states.
        notifyDataSetChanged();
    }

    /**
     * Same steps as onSelectAllAppsChanged, but limited to entries whose basic is 1 and using the
     * system flag.
     */
    public void onSelectAllSystemChanged(CheckBox systemView) {

        for (int i = 0; i < lockInfos.size(); i++) {
            CommLockInfo lockInfo = lockInfos.get(i);
            if (systemView.isChecked() && lockInfo.getBasic().intValue() == 1) {
                PrefsHelper.getInstance().putBoolean("lock_is_select_all_SYS", true);
                lockInfo.setLocked(true);
                lockInfoManager.setSetUnLock(lockInfo.getPackageName(), false);
                lockInfoManager.lockApp(lockInfo.getPackageName());
            } else if (!systemView.isChecked() && lockInfo.getBasic().intValue() == 1) {
                PrefsHelper.getInstance().putBoolean("lock_is_select_all_SYS", false);
                lockInfo.setLocked(false);
                lockInfoManager.unlockApp(lockInfo.getPackageName());
                if (!"".equals(PrefsHelper.getInstance().getString("last_load_package_name", "")) && lockInfo.getPackageName().equals(PrefsHelper.getInstance().getString("last_load_package_name", ""))) {
                    PrefsHelper.getInstance().putString("last_load_package_name", "");
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Compares the number of locked system rows with all system rows in the database, not in the
     * adapter's list. Equal counts set the flag, so a table with no system rows (0 == 0) also
     * counts as all selected.
     */
    public void refreshSystemSelectAll() {
        QueryBuilder<CommLockInfo> builder = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder();
        builder.where(CommLockInfoDao.Properties.basic.eq(1), CommLockInfoDao.Properties.isLocked.eq(true));
        List<CommLockInfo> list = builder.list();
        List<CommLockInfo> list1 = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.basic.eq(1)).list();
        if (list.size() == list1.size()) {
            PrefsHelper.getInstance().putBoolean("lock_is_select_all_SYS", true);
        } else {
            PrefsHelper.getInstance().putBoolean("lock_is_select_all_SYS", false);
        }
    }

    /**
     * Same count check for rows with basic 2; a row with any other basic value falls in neither
     * count.
     */
    public void refreshAppSelectAll() {
        List<CommLockInfo> list = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.basic.eq(2), CommLockInfoDao.Properties.isLocked.eq(true)).list();
        List<CommLockInfo> list1 = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.basic.eq(2)).list();
        if (list.size() == list1.size()) {
            PrefsHelper.getInstance().putBoolean("lock_is_select_all_APP", true);
        } else {
            PrefsHelper.getInstance().putBoolean("lock_is_select_all_APP", false);
        }
    }

    /**
     * Returns a char code, not basic itself: basic 2 gives "2", whose first char '2' is 50. Only
     * the first digit counts, so for example 1 and 12 give the same code.
     */
    public int getTypeCode(int position) {
        CommLockInfo info = lockInfos.get(position);
        return info.getBasic().toString().charAt(0);
    }

    /**
     * Linear scan that returns the first position whose entry has the same first-digit code, or -1
     * if there is none; getView calls it for every row it binds.
     */
    public int findPositionOfType(int typeInt) {
        for (int i = 0; i < getCount(); i++) {
            if (lockInfos.get(i).getBasic().toString().charAt(0) == typeInt) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The app label goes on the check box rather than on nameView. The text color marks locked
     * rows black and unlocked rows with the gryu color. Label and icon are looked up from the
     * entry's ApplicationInfo on every bind.
     */
    private void bindItemView(TextView nameView, CheckBox checkBox, ImageView iconView, CommLockInfo commLockInfo) {
        checkBox.setText(packageManager.getApplicationLabel(commLockInfo.getAppInfo()));
        checkBox.setChecked(commLockInfo.isLocked());
        if (commLockInfo.isLocked()) {
            checkBox.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            checkBox.setTextColor(context.getResources().getColor(R.color.gryu));
        }
        ApplicationInfo aInfo = commLockInfo.getAppInfo();
        Drawable dr = packageManager.getApplicationIcon(aInfo);
        iconView.setImageDrawable(dr);
    }

    /**
     * Child views of one row, stored as the row's tag so that a recycled row skips findViewById.
     */
    static class AppViewHolder {
        private RelativeLayout basicRelLayout;
        private RelativeLayout appRelLayout;
        private ImageView iconView;
        private TextView nameView;
        private CheckBox switchView;
        private CheckBox groupSwitchView;
    }
}
