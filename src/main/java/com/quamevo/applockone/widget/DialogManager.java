/*
 * Builds and shows the app's AlertDialogs: loading, confirm, three-way choice, system prompt,
 * version history, and a grid for choosing apps to lock in one batch. Each show method toggles: if
 * its dialog is already showing, the call dismisses it and builds nothing new. The choose dialog
 * shares the apps list and selectedPackages with ChoseAdapter; rows toggle entries in
 * selectedPackages, and the confirm button locks every package still in it through
 * LockInfoManager. Button handlers close their dialog, then pass an empty string to the listener
 * or callback.
 */
package com.quamevo.applockone.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.mvp.contract.ConfirmCallback;
import com.quamevo.applockone.utils.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    public AlertDialog loadingDialog;
    private AlertDialog confirmDialog;
    private AlertDialog versionDialog;
    private AlertDialog choiceDialog;
    private AlertDialog promptDialog;
    private AlertDialog chooseDialog;

    /**
     * Used only by the choose dialog's confirm button to lock each selected package.
     */
    private LockInfoManager lockStore;
    private Context context;
    private Handler handler;
    private PackageManager packageManager;
    /**
     * Package names currently checked in the choose grid; rebuilt on each new showChooseDialog.
     */
    private List<String> selectedPackages;
    /**
     * The list the grid displays, held by reference to the caller's list.
     */
    private List<IdValue> apps;

    public DialogManager(Context context) {
        this.context = context;
        handler = new Handler();
        packageManager = context.getPackageManager();
        lockStore = new LockInfoManager(context);
    }

    public void showChooseDialog(List<IdValue> apps, final BatchLockListener listener) {
        // A second call while the dialog is open closes it instead of showing it again.
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
        } else {
            View view = ViewInflater.inflate(context, R.layout.prompt_viewchose, 1080, 1920);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.create();
            builder.setView(view);
            this.apps = new ArrayList<IdValue>();
            this.apps = apps;
            // Every app starts selected, so with three apps and no taps, confirming locks all
            // three.
            selectedPackages = new ArrayList<String>();
            for (IdValue idValue : this.apps) {
                selectedPackages.add(idValue.getValue());
            }
            GridView grid_chose = (GridView) view.findViewById(R.id.grid_chose);
            grid_chose.setAdapter(new ChoseAdapter());

            TextView agree = (TextView) view.findViewById(R.id.chose_agree);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locks in the order names were added; names unchecked in the grid were
                    // already removed.
                    for (int i = 0; i < selectedPackages.size(); i++) {
                        Log.d("次数", selectedPackages.size() + "-----------------------");
                        lockStore.lockApp(selectedPackages.get(i));
                    }
                    // The dialog is closed before the listener runs, so the listener may open
                    // another dialog.
                    chooseDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm("");
                    }
                }
            });

            TextView cancle = (TextView) view.findViewById(R.id.chose_try);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                }
            });
            // Not cancelable, so back and outside taps do nothing; only the two buttons close it.
            builder.setCancelable(false);
            chooseDialog = builder.show();
        }

    }

    /**
     * Arguments do not follow button order: the neutral button's text comes before the negative
     * and positive ones.
     */
    public void showChoiceDialog(String title, String content, String neutralText, String negativeText, String positiveText, final ConfirmCallback callback) {
        // Same toggle rule as the other show methods: an open choice dialog is closed, not
        // replaced.
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onNegative("");
                    }
                }
            }).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onPositive("");
                    }
                }
            }).setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onNeutral("");
                    }

                }
            });
            // show creates and displays the dialog; keeping it lets the handlers and the next call
            // check isShowing.
            choiceDialog = builder.show();
        }
    }

    /**
     * Here the positive button's text comes before the negative one's.
     */
    public void showConfirmDialog(String title, String content, String positiveText, String negativeText, final BatchLockListener listener) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);
            // Not cancelable, so the user must pick a button and the listener always gets onCancel
            // or onConfirm.
            builder.setCancelable(false);
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onCancel("");
                    }
                }
            }).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onConfirm("");
                    }

                }
            });
            confirmDialog = builder.show();
        }
    }

    /**
     * Loading dialogs cannot be cancelled by the user; callers close them with dismissLoading, or
     * by calling showLoading again while one is shown.
     */
    public void showLoading(String content) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else {
            View view = ViewInflater.inflate(context, R.layout.dlg_loading, 1080, 1920);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.create();
            builder.setView(view);
            TextView tv_dlgloading_content = (TextView) view.findViewById(R.id.tv_dlgloading_content);
            tv_dlgloading_content.setText(content);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        }
    }

    public void showPrompt() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        } else {
            View view = ViewInflater.inflate(context, R.layout.prompt_dlg, 1080, 1920);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.create();
            builder.setView(view);
            builder.setCancelable(false);
            // 系统级弹窗类型需在显示前设置
            promptDialog = builder.create();
            // TYPE_SYSTEM_ALERT windows need the SYSTEM_ALERT_WINDOW permission; without it the
            // window manager refuses to add the window on show. No buttons are added here, so
            // within this class the dialog closes only when showPrompt is called again while it
            // shows.
            promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            promptDialog.show();
        }
    }

    public void showVersionHistory() {
        if (versionDialog != null && versionDialog.isShowing()) {
            versionDialog.dismiss();
        } else {
            View view = ViewInflater.inflate(context, R.layout.dlg_version_history, 1080, 1920);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.create();
            // The empty listener still closes the dialog, since AlertDialog dismisses itself after
            // a button click.
            builder.setNegativeButton(context.getResources().getString(R.string.showChoseDialog_true), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setView(view);
            builder.setCancelable(false);
            versionDialog = builder.show();
            // getButton returns the button only after the dialog has been shown, so this must
            // follow show.
            versionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.font_deep_gray));
        }
    }

    /**
     * Does nothing when no loading dialog exists or it is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 适配器ViewHolder类
     */
    static class ViewHolder {
        /**
         * Row views are looked up once per inflated row and kept in its tag for reuse.
         */
        private ImageView icon;
        private CheckBox checkBox;
    }

    /**
     * 弹窗内GridView适配器
     */
    public class ChoseAdapter extends BaseAdapter {
        /**
         * Reads apps and selectedPackages from the enclosing manager, so it works only after
         * showChooseDialog has set them.
         */
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids, so ids are not stable if apps changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IdValue item = apps.get(position);
            final ViewHolder holder;
            // Recycled rows reuse their cached holder instead of inflating and looking up views
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ViewInflater.inflate(context, R.layout.view_chose_item, parent, 1080, 1920);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.view_item_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox follows selectedPackages, so a rebound row keeps the user's choice.
            holder.checkBox.setChecked(selectedPackages.contains(item.getValue()));
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. If
                // the name is not found, the row shows no icon.
                ApplicationInfo info = packageManager.getApplicationInfo(item.getValue(), PackageManager.GET_UNINSTALLED_PACKAGES);
                holder.icon.setImageDrawable(packageManager.getApplicationIcon(info));
            } catch (PackageManager.NameNotFoundException e) {
                holder.icon.setImageDrawable(null);
                e.printStackTrace();
            }
            // A new listener is set on every bind, so a recycled row toggles the item it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        // List.remove with a String removes the first matching entry, so the check
                        // state and the list stay paired for that name.
                        selectedPackages.remove(item.getValue());
                    } else {
                        holder.checkBox.setChecked(true);
                        selectedPackages.add(item.getValue());
                    }
                }
            });
            return convertView;
        }
    }
}
