package com.quamevo.applockone.bean;

import java.util.Comparator;

/**
 * Orders entries by group (basic 1 "Basic" before 2 "App"), then by app name ignoring case, so
 * each group forms one run for the list headers.
 */
public class CommLockInfoComparator implements Comparator<CommLockInfo> {
    @Override
    public int compare(CommLockInfo a, CommLockInfo b) {
        int byGroup = a.getBasic().compareTo(b.getBasic());
        return byGroup != 0 ? byGroup : a.getAppName().compareToIgnoreCase(b.getAppName());
    }
}
