/*
 * Reads and writes the lock database through the session held by LockApplication. The lock table
 * has one CommLockInfo row per app with its lock, setUnLock, group and favorite data; there are
 * also history records of app use and favorite package names in the IdValue table.
 * saveResolvedApps fills the lock table from resolved activities. The adapters flip rows through
 * lockApp, unlockApp and setSetUnLock, and other code queries them with isLocked, isSetUnLock and
 * searchLockInfos. The synchronized methods lock only this instance, and each adapter builds its
 * own, so calls made through different instances are not ordered against each other.
 */
package com.quamevo.applockone.lockdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.CommLockInfoComparator;
import com.quamevo.applockone.bean.CommLockInfoDao;
import com.quamevo.applockone.bean.HistoryInfoDao;
import com.quamevo.applockone.bean.IdValueDao;
import com.quamevo.applockone.bean.InfoRecord;
import com.quamevo.applockone.utils.DuplicateRemover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读写数据库中的锁定信息和使用记录
 */
public class LockInfoManager {
    private PackageManager packageManager;
    private Context context;

    public LockInfoManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * Returns every lock row in the DAO's default order, with no filter.
     */
    public synchronized List<CommLockInfo> getAllLockInfos() {
        return LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().list();
    }

    /**
     * Newest first by timeStamp, with at most 9 records.
     */
    public synchronized List<InfoRecord> getRecentHistory() {
        return LockApplication.getDaoSession().getHistoryInfoDao().queryBuilder().orderDesc(HistoryInfoDao.Properties.timeStamp).limit(9).list();
    }

    /**
     * Returns at most 19 unlocked rows in the DAO's default order. Each call also sets a
     * process-wide system property, and the list itself is not sorted here.
     */
    public synchronized List<CommLockInfo> getUnlockedLockInfos() {
        List list = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.isLocked.eq(false)).limit(19).list();
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        return list;
    }

    /**
     * Deletes each entry by its entity, one delete call per entry; an empty list does nothing.
     */
    public synchronized void deleteLockInfos(List<CommLockInfo> lockInfos) {
        for (CommLockInfo commLockInfo : lockInfos) {
            LockApplication.getDaoSession().getCommLockInfoDao().delete(commLockInfo);
        }
    }

    /**
     * 为解析到的APP生成锁定信息并存入数据库
     *
     * @param resolveInfos
     * @throws PackageManager.NameNotFoundException
     */
    public synchronized void saveResolvedApps(List<ResolveInfo> resolveInfos) throws PackageManager.NameNotFoundException {
        List<CommLockInfo> lockInfos = new ArrayList();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // An app counts as a favorite when its package name is stored as a value in the
            // IdValue table.
            boolean isFavorite = isFavorite(resolveInfo.activityInfo.packageName);
            CommLockInfo commLockInfo = new CommLockInfo(resolveInfo.activityInfo.packageName, false, isFavorite);
            // A package the PackageManager can't find throws NameNotFoundException out of the
            // method before anything is inserted, so one missing package stops the whole save. The
            // lookup also runs for packages that the next check skips.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(commLockInfo.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();
            Log.i("packageName", "包名 = " + resolveInfo.activityInfo.packageName + appName);
            // Two package names, one of them this code's own root package, are left out of the
            // lock table.
            if (!(commLockInfo.getPackageName().equals("com.quamevo.applockone") || commLockInfo.getPackageName().equals("com.google.android.googlequicksearchbox"))) {
                // Seven fixed package names form the Basic group (basic 1); every other app gets
                // basic 2 and the App title. Both groups start unlocked.
                if (commLockInfo.getPackageName().equals("com.android.vending") || commLockInfo.getPackageName().equals("com.google.android.contacts") || commLockInfo.getPackageName().equals("com.google.android.apps.messaging") || commLockInfo.getPackageName().equals("com.google.android.dialer") || commLockInfo.getPackageName().equals("com.android.contacts") || commLockInfo.getPackageName().equals("com.android.mms") || commLockInfo.getPackageName().equals("com.android.dialer")) {
                    commLockInfo.setLocked(false);
                    commLockInfo.setBasic(1);
                    commLockInfo.setTopTitle("Basic");
                } else {
                    commLockInfo.setLocked(false);
                    commLockInfo.setBasic(2);
                    commLockInfo.setTopTitle("App");
                }
                commLockInfo.setAppName(appName);
                // New rows start with setUnLock cleared, so a later lock is not bypassed by that
                // flag.
                commLockInfo.setSetUnLock(false);
                lockInfos.add(commLockInfo);
            }
        }
        // Each resolved activity adds its own entry above, so a package with several resolved
        // activities appears more than once before this DuplicateRemover step; sorting follows
        // with CommLockInfoComparator.
        List uniqueInfos = DuplicateRemover.removeDuplicates(lockInfos);
        Collections.sort(uniqueInfos, new CommLockInfoComparator());
        try {
            // insertOrReplaceInTx writes all rows in one transaction, replacing stored rows with
            // the same key. A failure is only printed, so the caller can't tell that the save
            // failed.
            LockApplication.getDaoSession().getCommLockInfoDao().insertOrReplaceInTx(uniqueInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存包名、APP名称和使用时间
     *
     * @param packageName
     * @param timeStamp
     * @throws PackageManager.NameNotFoundException
     */
    public synchronized void saveHistory(String packageName, long timeStamp) throws PackageManager.NameNotFoundException {
        // A package the PackageManager can't find throws before the record is built, so nothing is
        // stored. The record holds the package name as its name and the app label as its note.
        List records = new ArrayList();
        InfoRecord infoRecord = new InfoRecord(packageName);
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        String appName = packageManager.getApplicationLabel(applicationInfo).toString();
        infoRecord.setName(packageName);
        infoRecord.setNote(appName);
        infoRecord.setTimeStamp(timeStamp);
        records.add(infoRecord);
        // The single record goes through insertOrReplaceInTx, so a record with an existing key
        // replaces the stored one.
        LockApplication.getDaoSession().getHistoryInfoDao().insertOrReplaceInTx(records);
    }

    // 按收藏和锁定状态比较两个条目
    private Comparator comparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            int result = -1;
            CommLockInfo commLockInfo = (CommLockInfo) o1;
            CommLockInfo commLockInfo2 = (CommLockInfo) o2;
            if ((!commLockInfo.isFaviterApp() || commLockInfo.isLocked() || commLockInfo2.isFaviterApp() || commLockInfo2.isLocked())
                    && (!commLockInfo.isFaviterApp() || !commLockInfo.isLocked() || commLockInfo2.isFaviterApp() || commLockInfo2.isLocked())) {
                if (commLockInfo.isFaviterApp() && commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                    result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                } else if ((commLockInfo.isFaviterApp() || !commLockInfo.isLocked() || commLockInfo2.isFaviterApp() || commLockInfo2.isLocked())
                        && (!commLockInfo.isFaviterApp() || !commLockInfo.isLocked() || commLockInfo2.isFaviterApp() || commLockInfo2.isLocked())) {
                    if (commLockInfo.isFaviterApp() && commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                        result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                    } else if (!commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                        result = 1;
                    } else if (commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                        result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                    } else if (commLockInfo.isFaviterApp() && commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                        result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                    } else if (!commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && !commLockInfo2.isFaviterApp() && commLockInfo2.isLocked()) {
                        result = 1;
                    } else if (!commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && commLockInfo2.isLocked()) {
                        result = 1;
                    } else if (!commLockInfo.isFaviterApp() && commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && commLockInfo2.isLocked()) {
                        result = 1;
                    } else if (!commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && !commLockInfo2.isFaviterApp() && !commLockInfo2.isLocked()) {
                        result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                    } else if (commLockInfo.isFaviterApp() && commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && commLockInfo2.isLocked()) {
                        result = commLockInfo.getAppInfo() != null && commLockInfo2.getAppInfo() != null ? 1 : 0;
                    } else if (!commLockInfo.isFaviterApp() && !commLockInfo.isLocked() && commLockInfo2.isFaviterApp() && commLockInfo2.isLocked()) {
                        result = 1;
                    } else if (commLockInfo.isFaviterApp() || !commLockInfo.isLocked() || commLockInfo2.isFaviterApp() || commLockInfo2.isLocked()) {
                        result = 0;
                    }
                }
            }
            return result;
        }
    };

    public boolean isFavorite(String packageName) {
        // True when at least one IdValue row's value equals the package name; the matching rows
        // are loaded only to be counted.
        return LockApplication.getDaoSession().getIdValueDao().queryBuilder().where(IdValueDao.Properties.value.eq(packageName)).list().size() > 0;
    }

    /**
     * lockApp and unlockApp change only the stored flag; callers update their in-memory entry
     * themselves.
     */
    public void lockApp(String packageName) {
        setAppLockFlag(packageName, true);
    }

    public void unlockApp(String packageName) {
        setAppLockFlag(packageName, false);
    }

    /**
     * unique() returns null when no row matches, so an unknown package is ignored. More than one
     * match throws; that exception and any database error are printed, and the row is left
     * unchanged.
     */
    public void setAppLockFlag(String packageName, boolean locked) {
        try {
            CommLockInfo commLockInfo = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.packageName.eq(packageName)).build().unique();
            if (commLockInfo != null) {
                commLockInfo.setLocked(locked);
                LockApplication.getDaoSession().getCommLockInfoDao().update(commLockInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every row with this package name and returns true if any has setUnLock set; a package
     * with no row gives false.
     */
    public boolean isSetUnLock(String packageName) {
        for (CommLockInfo commLockInfo : LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.packageName.eq(packageName)).list()) {
            if (commLockInfo.isSetUnLock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已经锁定
     *
     * @param packageName
     * @return
     */
    public boolean isLocked(String packageName) {
        // Same scan as isSetUnLock but for the locked flag; a package with no row counts as
        // unlocked.
        for (CommLockInfo commLockInfo : LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.packageName.eq(packageName)).list()) {
            if (commLockInfo.isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按APP名模糊搜索
     */
    public List<CommLockInfo> searchLockInfos(String keyword) {
        // The keyword is wrapped in % for a SQL LIKE match. As a result, % and _ inside it act as
        // wildcards, an empty keyword matches every non-null name, and a null keyword searches for
        // the text null.
        return LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.appName.like("%" + keyword + "%")).list();
    }

    /**
     * Same lookup as setAppLockFlag but without its try block, so a duplicate package row or a
     * database error reaches the caller; an unknown package is ignored.
     */
    public void setSetUnLock(String packageName, boolean setUnLock) {
        CommLockInfo commLockInfo = LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder().where(CommLockInfoDao.Properties.packageName.eq(packageName)).build().unique();
        if (commLockInfo != null) {
            commLockInfo.setSetUnLock(setUnLock);
            LockApplication.getDaoSession().getCommLockInfoDao().update(commLockInfo);
        }
    }
}
