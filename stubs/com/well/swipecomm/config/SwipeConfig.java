/*
 * Stand-in for the edge-swipe library's settings store (the library is not served by any
 * registry): integer settings in their own SharedPreferences file.
 */
package com.well.swipecomm.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SwipeConfig {
    private static SwipeConfig instance;
    private final SharedPreferences prefs;

    private SwipeConfig(Context context) {
        prefs = context.getSharedPreferences("swipe_config", Context.MODE_PRIVATE);
    }

    public static synchronized SwipeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SwipeConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
