package com.quamevo.applockone.utils;

/**
 * Listener a screen may hand to LockAppListAdapter for its lock entries.
 */
public interface OnLockInfoListener {
}
