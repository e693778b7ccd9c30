/*
 * Callback contract through which the lock-list screens receive lock entries from the presenter.
 */
package com.quamevo.applockone.mvp.contract;

import com.quamevo.applockone.bean.CommLockInfo;

import java.util.List;

/**
 * Contract between the app-list screens and LockInfoPresenter.
 */
public interface LockInfoContract {

    /**
     * Receives the lock entries; each screen overrides the answer it uses.
     */
    interface LockInfoCallback {
        /**
         * Every stored entry, as loaded by LockInfoPresenter.loadLockInfo.
         */
        default void onLockInfoLoaded(List<CommLockInfo> infos) {
        }

        /**
         * Receives filtered entries; a screen that never searches can leave this as is.
         */
        default void onSearchResult(List<CommLockInfo> infos) {
        }
    }
}
