/*
 * Fragment that lists app lock entries in a ListView through LockAppListAdapter. newInstance
 * stores the given list in a static field, and initViews copies it into displayList, so the list
 * from the most recent newInstance call is the one shown. On Lollipop and later, with usage-stats
 * permission granted, a stored "LOCK_F" value below 8 brings up a batch-choice dialog over all
 * IdValue records. Confirming that dialog refreshes the adapter. The app's version code is then
 * saved to "LOCK_F", so later runs show the dialog again only while that version code is below 8.
 * onResume and onPause bracket the "AppsLock" page in the stats service.
 */
package com.quamevo.applockone.module.main;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.adapter.LockAppListAdapter;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.base.BaseFragment;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysAppFragment extends BaseFragment {

    public ListView listView;
    private List<CommLockInfo> displayList;
    private List<CommLockInfo> pendingList;
    /**
     * Static, so the instance made by the most recent initViews is the one held here, across all
     * fragment instances.
     */
    public static LockAppListAdapter appAdapter;
    private LockInfoManager lockInfoManager;
    /**
     * Shared static input; newInstance overwrites it, and a null value leaves the list empty.
     */
    public static List<CommLockInfo> lockInfoList = null;
    private DialogManager dialogManager;

    public static SysAppFragment newInstance(List<CommLockInfo> list) {
        SysAppFragment fragment = new SysAppFragment();
        lockInfoList = list;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_lists;
    }

    @Override
    protected void initViews(View view) {
        displayList = new ArrayList<>();
        pendingList = new ArrayList<>();
        dialogManager=new DialogManager(getActivity());
        lockInfoManager=new LockInfoManager(getActivity());
        if (lockInfoList != null) {
            for (CommLockInfo info: lockInfoList) {
                    displayList.add(info);
            }
        }
        appAdapter = new LockAppListAdapter(getActivity());
        listView = (ListView) findView(R.id.recycler_view);
        listView.setAdapter(appAdapter);
        appAdapter.setLockInfos(displayList);
        appAdapter.notifyDataSetChanged();
        // Usage-stats permission exists only from Lollipop on, so older devices skip the dialog
        // and the "LOCK_F" update entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(PermissionUtils.hasUsageStatsPermission(getActivity())){
                if(PrefsHelper.getInstance().getInt("LOCK_F")<8){
                    List<IdValue> apps= LockApplication.getDaoSession().getIdValueDao().queryBuilder().list();
                    dialogManager.showChooseDialog(apps, new BatchLockListener() {
                        @Override
                        public void onConfirm(String result) {
                                    // Only redraws the list; any lock changes made by the dialog
                                    // are not reloaded into displayList here.
                                    appAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel(String result) {

                        }
                    });
                }
                // Written whenever permission is granted, whether or not the dialog was shown.
                PrefsHelper.getInstance().putInt("LOCK_F", AppUtils.getVersionCode(getActivity()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        StatService.onPageStart(getActivity(), "AppsLock");

        /**
         * Map是传入的附加参数
         * Activitys是你自定义的事件类型
         * ClassName是你自定义事件的ID
         *
         */
        Map<String, String> map = new HashMap<>();
        map.put("ClassName", "SysAppFragment");
        // Sends a "Activitys" event with the "ClassName" ID and a count of 1, with this fragment's
        // name as the extra parameter.
        StatService.onEvent(getActivity(), "Activitys", "ClassName", 1, map);

        StatService.onEvent(getActivity(), "Heart_Retention", "");
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), "AppsLock");
    }
}
