/*
 * Three callbacks, one for each button of a choice dialog.
 */
package com.quamevo.applockone.mvp.contract;

/**
 * Answer of DialogManager's three-button choice dialog.
 */
public interface ConfirmCallback {
    void onPositive(String message);

    void onNegative(String message);

    void onNeutral(String message);
}
