/*
 * Two callbacks for the answer given in a yes/no confirmation dialog.
 */
package com.quamevo.applockone.mvp.contract;

/**
 * Answer of a two-button dialog: onConfirm for the positive button, onCancel for the negative one.
 */
public interface BatchLockListener {
    void onConfirm(String result);

    void onCancel(String result);
}
