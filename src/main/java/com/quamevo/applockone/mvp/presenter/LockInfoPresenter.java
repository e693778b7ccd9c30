/*
 * Gives the lock-list screens their entries from LockInfoManager. Both loading and searching go
 * through withAppInfo, which keeps only entries that still carry an ApplicationInfo. Loading
 * answers through the callback passed to the constructor, while searching answers through a
 * SearchCallback passed with each call.
 */
package com.quamevo.applockone.mvp.presenter;

import android.content.Context;

import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.mvp.contract.LockInfoContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored lock entries and searches them by app name. Each entry carries its
 * ApplicationInfo from the package manager, from which the lists draw label and icon; entries of
 * packages that are no longer installed are left out.
 */
public class LockInfoPresenter {
    private final LockInfoContract.LockInfoCallback callback;
    /**
     * Created once per presenter from the constructor's context and used for both loading and
     * searching.
     */
    private final LockInfoManager lockInfoManager;

    public LockInfoPresenter(LockInfoContract.LockInfoCallback callback, Context context) {
        this.callback = callback;
        lockInfoManager = new LockInfoManager(context);
    }

    /**
     * Hands every stored entry to the callback's onLockInfoLoaded.
     */
    public void loadLockInfo(Context context) {
        callback.onLockInfoLoaded(withAppInfo(lockInfoManager.getAllLockInfos()));
    }

    /**
     * Hands the entries whose app name contains name to searchCallback.
     */
    public void searchLockInfo(String name, SearchCallback searchCallback) {
        // The match itself is done by LockInfoManager.searchLockInfos.
        searchCallback.onSearchResult(withAppInfo(lockInfoManager.searchLockInfos(name)));
    }

    /**
     * Returns a new list in the input order and leaves the input untouched; an empty input gives
     * an empty list.
     */
    private List<CommLockInfo> withAppInfo(List<CommLockInfo> infos) {
        List<CommLockInfo> result = new ArrayList<>();
        for (CommLockInfo info : infos) {
            // Null once the package is uninstalled: no label or icon to show.
            if (info.getAppInfo() != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Separate from LockInfoCallback, so a search can answer somewhere other than the load
     * callback.
     */
    public interface SearchCallback {
        void onSearchResult(List<CommLockInfo> infos);
    }
}
