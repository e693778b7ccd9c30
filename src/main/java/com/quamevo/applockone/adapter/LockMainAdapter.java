/*
 * Shows lock entries in a RecyclerView. A row opens a group, showing a header with a select-all
 * box, when it is the first row or when its isSysApp value differs from the row before. Row boxes
 * lock or unlock one app through LockInfoManager and the entry, then rebind that row; header boxes
 * go through onSelectAllChanged, which changes the whole group and rebinds everything. Header
 * check states come from the two PrefsHelper select-all flags that onSelectAllChanged writes. No
 * usage access check is made before a change.
 */
package com.quamevo.applockone.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.PrefsHelper;

import java.util.List;

/**
 * Holds the caller's list by reference; lock changes are written to its entries.
 */
public class LockMainAdapter extends RecyclerView.Adapter {
    private List<CommLockInfo> lockInfos;
    private PackageManager packageManager;
    private LockInfoManager lockInfoManager;

    public LockMainAdapter(Context context, List<CommLockInfo> lockInfos) {
        this.lockInfos = lockInfos;
        packageManager = context.getPackageManager();
        lockInfoManager = new LockInfoManager(context);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MainLockViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Every row inflates the same layout with the header part included and bindViewHolder shows or
     * hides it, so viewType is not used.
     */
    public MainLockViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_main_list2, parent, false);
        return new MainLockViewHolder(itemView);
    }

    /**
     * Each bind sets new listeners that capture this entry and position, replacing those left by
     * the entry the recycled holder showed before. The tag records the row kind: 1 for the first
     * row, 2 for a header where the group changes, 3 for a plain row.
     */
    public void bindViewHolder(MainLockViewHolder holder, int position) {
        CommLockInfo info = lockInfos.get(position);
        if (position == 0) {
            holder.topItemLayout.setVisibility(View.VISIBLE);
            holder.sysCheckBox.setText(info.getTopTitle());
            bindItemView(holder.titleView, holder.checkBox, holder.iconView, info);
            // The first group may be either one, so its own select-all flag and entries are used.
            holder.sysCheckBox.setChecked(PrefsHelper.getInstance().getBoolean(info.isSysApp() ? "lock_is_select_all_SYS" : "lock_is_select_all_APP", false));
            holder.sysCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAllChanged(holder.sysCheckBox, info.isSysApp());
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onItemCheckChanged(holder.checkBox, info, position);
                }
            });
            holder.itemView.setTag(1);
        } else {
            // A header appears where isSysApp changes, so each group must be contiguous to get one
            // header. This header always uses the app flag and the non-system group, whatever this
            // entry's isSysApp is.
            if (info.isSysApp() != lockInfos.get(position - 1).isSysApp()) {
                holder.topItemLayout.setVisibility(View.VISIBLE);
                holder.sysCheckBox.setText(info.getTopTitle());
                bindItemView(holder.titleView, holder.checkBox, holder.iconView, info);
                boolean isSelectedAll = PrefsHelper.getInstance().getBoolean("lock_is_select_all_APP", false);
                holder.sysCheckBox.setChecked(isSelectedAll);
                holder.sysCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectAllChanged(holder.sysCheckBox, false);
                    }
                });
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onItemCheckChanged(holder.checkBox, info, position);
                    }
                });
                holder.itemView.setTag(2);
            } else {
                holder.topItemLayout.setVisibility(View.GONE);
                bindItemView(holder.titleView, holder.checkBox, holder.iconView, info);
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onItemCheckChanged(holder.checkBox, info, position);
                    }
                });
                holder.itemView.setTag(3);
            }
        }
        // Every row is described by its group title for accessibility, not by the app name.
        holder.itemView.setContentDescription(info.getTopTitle());
    }

    /**
     * nameView is not used; the label goes on the check box.
     */
    private void bindItemView(TextView nameView, CheckBox checkBox, ImageView iconView, CommLockInfo commLockInfo) {
        checkBox.setText(packageManager.getApplicationLabel(commLockInfo.getAppInfo()));
        checkBox.setChecked(commLockInfo.isLocked());
        ApplicationInfo aInfo = commLockInfo.getAppInfo();
        Drawable dr = packageManager.getApplicationIcon(aInfo);
        iconView.setImageDrawable(dr);
    }

    /**
     * Only entries of the given group (system apps when sysGroup, else the others) are touched.
     * The group's preference is rewritten once per such entry, always with the same value. Locking
     * clears the setUnLock flag before setting locked; unlocking leaves setUnLock as it is.
     */
    public void onSelectAllChanged(CheckBox groupCheckBox, boolean sysGroup) {
        String key = sysGroup ? "lock_is_select_all_SYS" : "lock_is_select_all_APP";
        for (int i = 0; i < lockInfos.size(); i++) {
            CommLockInfo info = lockInfos.get(i);
            if (groupCheckBox.isChecked() && info.isSysApp() == sysGroup) {
                PrefsHelper.getInstance().putBoolean(key, true);
                info.setLocked(true);
                lockInfoManager.setSetUnLock(info.getPackageName(), false);
                lockInfoManager.lockApp(info.getPackageName());
            } else if (!groupCheckBox.isChecked() && info.isSysApp() == sysGroup) {
                PrefsHelper.getInstance().putBoolean(key, false);
                info.setLocked(false);
                lockInfoManager.unlockApp(info.getPackageName());
            }
        }
        // Rebinds all rows so row boxes show the entries' new states and headers reread the flag.
        notifyDataSetChanged();
    }

    /**
     * The box already holds its new state when this runs. Locking clears setUnLock first, as
     * onSelectAllChanged does, while unlocking leaves it alone. Only this position is rebound, and
     * the select-all flags are not touched, so headers keep their old state.
     */
    public void onItemCheckChanged(CheckBox checkBox, CommLockInfo info, int position) {
        if (checkBox.isChecked()) {
            info.setLocked(true);
            lockInfoManager.setSetUnLock(info.getPackageName(), false);
            lockInfoManager.lockApp(info.getPackageName());
        } else {
            info.setLocked(false);
            lockInfoManager.unlockApp(info.getPackageName());
        }
        notifyItemChanged(position);
    }


    public int getItemCount() {
        return lockInfos.size();
    }

    /**
     * titleView is never looked up here, so it stays null; bindItemView receives it but does not
     * read it.
     */
    public class MainLockViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout topItemLayout;
        private ImageView iconView;
        private CheckBox checkBox;
        private CheckBox sysCheckBox;
        private TextView titleView;

        public MainLockViewHolder(View itemView) {
            super(itemView);
            this.topItemLayout = (LinearLayout) itemView.findViewById(R.id.top_item_layout);
            this.iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            this.sysCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_sys);
        }
    }
}
