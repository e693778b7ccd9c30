/*
 * Entity stored in COMM_LOCK_INFO by CommLockInfoDao, which writes and reads every field except
 * appInfo. CommLockInfoComparator orders these entries by basic and then appName, so both need
 * values before sorting.
 */
package com.quamevo.applockone.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quamevo.applockone.LockApplication;

/**
 * One lockable app: its package, label, lock flags and group (basic 1 = "Basic", 2 = "App").
 */
public class CommLockInfo {
    /**
     * Null until the row is inserted; CommLockInfoDao then sets it from the new row id.
     */
    private Long id;
    private String packageName;
    private String appName;
    private boolean isLocked;
    private boolean isFaviterApp;
    private boolean isSetUnLock;
    private Integer basic;
    private String topTitle;
    /** Not stored; looked up from the package manager on first use. */
    private transient ApplicationInfo appInfo;

    public CommLockInfo() {
    }

    /**
     * Leaves appName and basic null, so both must be set before sorting or isSysApp can report
     * true.
     */
    public CommLockInfo(String packageName, boolean isLocked, boolean isFaviterApp) {
        this.packageName = packageName;
        this.isLocked = isLocked;
        this.isFaviterApp = isFaviterApp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isFaviterApp() {
        return isFaviterApp;
    }

    public void setFaviterApp(boolean faviterApp) {
        isFaviterApp = faviterApp;
    }

    public boolean isSetUnLock() {
        return isSetUnLock;
    }

    public void setSetUnLock(boolean setUnLock) {
        isSetUnLock = setUnLock;
    }

    public Integer getBasic() {
        return basic;
    }

    public void setBasic(Integer basic) {
        this.basic = basic;
    }

    /** True for the "Basic" group (basic == 1). */
    public boolean isSysApp() {
        // The null check avoids unboxing a null Integer. Both basic == null and basic == 2 give
        // false.
        return basic != null && basic == 1;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    /** Null when the package is no longer installed. */
    public ApplicationInfo getAppInfo() {
        // The lookup result is cached after the first success. A failed lookup leaves appInfo
        // null, so the next call tries again.
        if (appInfo == null) {
            try {
                // GET_UNINSTALLED_PACKAGES makes the lookup also find packages that were removed
                // but whose data was kept.
                appInfo = LockApplication.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only logged, and the method falls through to return null.
                e.printStackTrace();
            }
        }
        return appInfo;
    }
}
