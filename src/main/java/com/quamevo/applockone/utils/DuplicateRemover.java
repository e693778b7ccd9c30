/*
 * Collapses a list of lock entries to one entry per package name.
 */
package com.quamevo.applockone.utils;

import com.quamevo.applockone.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DuplicateRemover {
    public static List<CommLockInfo> removeDuplicates(List<CommLockInfo> list) {
        HashMap<String, CommLockInfo> map = new HashMap<>();

        for (CommLockInfo item : list) {
            // The containsKey check keeps the first item seen for each package name; later items
            // with the same name are dropped, not merged.
            if (!map.containsKey(item.getPackageName())) {
                map.put(item.getPackageName(), item);
            }
        }

        List<CommLockInfo> result = new ArrayList<>();
        // Output order follows HashMap iteration, not input order, so callers needing a particular
        // order must sort afterwards.
        Iterator<Map.Entry<String, CommLockInfo>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CommLockInfo> entry = iterator.next();
            result.add(entry.getValue());
        }
        return result;
    }
}
