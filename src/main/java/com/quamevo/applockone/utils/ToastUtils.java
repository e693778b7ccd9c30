/*
 * Shows short toasts through the application instance, so no Activity is needed once
 * LockApplication.getInstance returns it.
 */
package com.quamevo.applockone.utils;

import android.widget.Toast;

import com.quamevo.applockone.LockApplication;

/**
 * Short toasts on the application context, so callers need no Activity.
 */
public class ToastUtils {
    public static void showToast(String message) {
        Toast.makeText(LockApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
