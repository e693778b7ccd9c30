/*
 * Sort order for lockable-app entries.
 */
package com.quamevo.applockone.bean;

import java.util.Comparator;

/**
 * Orders entries by group (basic 1 "Basic" before 2 "App"), then by app name ignoring case, so
 * each group forms one run for the list headers.
 */
public class CommLockInfoComparator implements Comparator<CommLockInfo> {
    @Override
    public int compare(CommLockInfo first, CommLockInfo second) {
        // Integer comparison, so 1 sorts before 2. For (2, "Maps") against (1, "camera"), byGroup
        // is positive and "camera" comes first. Both basic and appName must be non-null on both
        // entries, or this throws NullPointerException.
        int byGroup = first.getBasic().compareTo(second.getBasic());
        return byGroup != 0 ? byGroup : first.getAppName().compareToIgnoreCase(second.getAppName());
    }
}
