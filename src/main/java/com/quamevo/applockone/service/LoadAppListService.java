/*
 * Keeps the lock database in step with the apps that have a launcher entry. Each intent queries
 * launcher activities once. On the first run it seeds the favorites table from a fixed package
 * list and saves every launcher app through LockInfoManager. On later runs it adds rows for new
 * packages, deletes rows for packages no longer present and locks any package that PackAddReceiver
 * left pending in preferences. Preference flags record which one-time steps have run, and
 * IntentService handles queued intents one at a time on its worker thread.
 */
package com.quamevo.applockone.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadAppListService extends IntentService {
    private PackageManager packageManager;
    private LockInfoManager lockInfoManager;
    long lastHandleTime = 0;

    public LoadAppListService() {
        super("LoadAppListService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and reused by every intent handled before onDestroy.
        packageManager = getPackageManager();
        lockInfoManager = new LockInfoManager(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        lastHandleTime = System.currentTimeMillis();
        // Both flags default to false, so a fresh install takes both first-run branches.
        boolean isInitFaviterApp = PrefsHelper.getInstance().getBoolean("lock_is_init_faviter_app", false);
        boolean isInit = PrefsHelper.getInstance().getBoolean("lock_is_init_db", false);

        Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Includes this app itself; a package with several launcher activities appears once per
        // activity.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(appIntent, 0);

        //初始化快捷应用列表
        if (!isInitFaviterApp) {
            // The flag is written before seeding, so a failure inside initFavoriteApps is not
            // retried on a later run.
            PrefsHelper.getInstance().putBoolean("lock_is_init_faviter_app", true);
            initFavoriteApps(resolveInfos);
        }

        //第一次启动初始化数据库,否则检查应用或者删除应用
        if (!isInit) {
            // The flag is written before saving, so if the save throws, later runs take the sync
            // branch instead of repeating the full save. That branch then adds whatever rows are
            // still missing.
            PrefsHelper.getInstance().putBoolean("lock_is_init_db", true);
            try {
                lockInfoManager.saveResolvedApps(resolveInfos);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
           // Dropping this app's own package keeps it out of the add pass. It also means an
           // existing row for it is deleted by the removal pass.
           List<ResolveInfo> launcherApps = new ArrayList<>();
            List<CommLockInfo> lockInfos=  lockInfoManager.getAllLockInfos();
            for (int i= 0;i< resolveInfos.size();i++){
                String packageName = resolveInfos.get(i).activityInfo.packageName;
                if(!packageName.equals("com.quamevo.applockone")){
                    launcherApps.add(resolveInfos.get(i));
                }
            }

            // Every run adds rows for new packages and drops the rows of removed ones.
            {
                List<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
                // Indexing stored rows by package name turns each membership test into a hash
                // lookup. A duplicate name keeps only its last row, which is enough for a presence
                // check.
                Map<String, CommLockInfo> appLockInfoMap = new HashMap<>();
                for (CommLockInfo commLockInfo : lockInfos) {
                    appLockInfoMap.put(commLockInfo.getPackageName(), commLockInfo);
                }

                // Example: launcher apps {a, b, c} and stored rows {a, d} put b and c in this save
                // list, while the next block deletes d.
                for (ResolveInfo res : launcherApps) {
                    if (!appLockInfoMap.containsKey(res.activityInfo.packageName)) {
                        resolveInfoList.add(res);
                    }
                }

                try {
                    // The save is skipped when no package is new.
                    if(resolveInfoList.size()!=0){
                        lockInfoManager.saveResolvedApps(resolveInfoList);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
            {
                List<CommLockInfo> commLockInfoList=new ArrayList<CommLockInfo>();
                Map<String, ResolveInfo> resolveInfoMap = new HashMap<>();

                for (ResolveInfo res : launcherApps) {
                    resolveInfoMap.put(res.activityInfo.packageName, res);
                }
                // Rows whose package no longer has a launcher entry, such as an uninstalled app,
                // are collected for deletion.
                for (CommLockInfo commLockInfo : lockInfos) {
                    if(!resolveInfoMap.containsKey(commLockInfo.getPackageName())){
                        commLockInfoList.add(commLockInfo);
                    }
                }

                if(commLockInfoList.size()!=0){
                    lockInfoManager.deleteLockInfos(commLockInfoList);
                }
            }

            // Runs after the add pass, so a package confirmed in the install dialog already has a
            // row when lockApp is called. The flag is cleared afterwards so the request is applied
            // once. On the very first run this check is not reached.
            if (PrefsHelper.getInstance().getBoolean("lock_add_app", false)) {
                lockInfoManager.lockApp(PrefsHelper.getInstance().getString("lock_add_app_name"));
                PrefsHelper.getInstance().putBoolean("lock_add_app", false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lockInfoManager = null;
    }

    /**
     * Builds IdValue entries from a fixed list of package names, keeps only those installed with a
     * launcher activity, and replaces the whole IdValue table with them.
     */
    public void initFavoriteApps(List<ResolveInfo> resolveInfos) {
        List<String> favoritePkgName = new ArrayList<>();
        List<IdValue> favoriteIds = new ArrayList<>();
        favoritePkgName.add("com.google.android.apps.walletnfcrel");
        favoritePkgName.add("com.android.settings");
        favoritePkgName.add("com.android.vending");
        favoritePkgName.add("com.google.android.contacts");
        favoritePkgName.add("com.google.android.apps.messaging");
        favoritePkgName.add("com.google.android.dialer");
        favoritePkgName.add("com.android.contacts");
        favoritePkgName.add("com.android.mms");
        favoritePkgName.add("com.android.dialer");
        favoritePkgName.add("com.google.android.gm");
        favoritePkgName.add("com.android.chrome");
        favoritePkgName.add("com.google.android.googlequicksearchbox");
        favoritePkgName.add("com.google.android.apps.plus");
        favoritePkgName.add("com.google.android.apps.photos");
        favoritePkgName.add("com.google.android.apps.docs");
        favoritePkgName.add("com.google.android.play.games");
        favoritePkgName.add("com.google.android.calendar");
        favoritePkgName.add("com.google.android.apps.magazines");
        favoritePkgName.add("com.facebook.katana");
        favoritePkgName.add("com.snapchat.android");
        favoritePkgName.add("com.instagram.android");
        favoritePkgName.add("com.twitter.android");
        favoritePkgName.add("com.whatsapp");
        favoritePkgName.add("jp.naver.line.android");
        favoritePkgName.add("com.facebook.orca");
        favoritePkgName.add("com.skype.raider");
        favoritePkgName.add("com.tencent.mm");
        favoritePkgName.add("com.google.android.youtube");
        favoritePkgName.add("com.spotify.music");
        favoritePkgName.add("com.netflix.mediaclient");
        favoritePkgName.add("com.quvideo.xiaoying");
        favoritePkgName.add("com.xvideostudio.videoeditor");
        favoritePkgName.add("com.roidapp.photogrid");
        favoritePkgName.add("com.cyworld.camera");
        favoritePkgName.add("com.linecorp.b612.android");
        favoritePkgName.add("com.picsart.studio");
        favoritePkgName.add("com.studiosol.palcomp3");
        favoritePkgName.add("com.mxtech.videoplayer.ad");
        favoritePkgName.add("com.contextlogic.wish");
        favoritePkgName.add("com.ebay.mobile");
        favoritePkgName.add("com.amazon.mShop.android.shopping");
        favoritePkgName.add("com.walmart.android");
        favoritePkgName.add("com.alibaba.aliexpresshd");
        favoritePkgName.add("br.com.netshoes.app");
        favoritePkgName.add("com.mercadolibre");
        favoritePkgName.add("com.schibsted.bomnegocio.androidApp");
        favoritePkgName.add("com.olx.ssa.ng");
        favoritePkgName.add("com.olxmena.horizontal");
        favoritePkgName.add("com.fixeads.olxmozambique");
        favoritePkgName.add("com.olx.ssa.ug");
        favoritePkgName.add("com.fixeads.olxangola");
        favoritePkgName.add("pl.tablica");
        favoritePkgName.add("org.mozilla.firefox");
        favoritePkgName.add("com.opera.browser");
        favoritePkgName.add("com.opera.mini.native");
        favoritePkgName.add("com.UCMobile.intl");
        favoritePkgName.add("com.booking");
        favoritePkgName.add("com.ubercab");
        favoritePkgName.add("com.airbnb.android");
        favoritePkgName.add("com.evernote");
        favoritePkgName.add("flipboard.app");

        for (String pkg : favoritePkgName) {
            IdValue idValue = new IdValue();
            idValue.setValue(pkg);
            favoriteIds.add(idValue);
        }

        List<IdValue> angleApps = new ArrayList<>();
        Map<String, ResolveInfo> resolveInfoMap = new HashMap<>();

        // Keyed by package name, so several launcher activities from one package count once.
        for (ResolveInfo res : resolveInfos) {
            resolveInfoMap.put(res.activityInfo.packageName, res);
        }

        // Example: if only two of the listed names are installed with a launcher entry, the table
        // ends up with exactly two rows; a listed package missing from the device is left out.
        for (IdValue idValue : favoriteIds) {
            if (resolveInfoMap.containsKey(idValue.getValue())) {
                angleApps.add(idValue);
            }
        }

        // deleteAll runs first so the table holds only this run's matches, not rows from an
        // earlier state of the device.
        LockApplication.getDaoSession().getIdValueDao().deleteAll();
        LockApplication.getDaoSession().getIdValueDao().insertOrReplaceInTx(angleApps);
    }
}
