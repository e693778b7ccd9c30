/*
 * A single shared instance wraps the settings file. The typed getters supply fixed defaults, and
 * the putters write with apply, so a written value reads back at once while the disk write
 * finishes later.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file, opened by init from LockApplication.onCreate.
 */
public class PrefsHelper {
    private static final PrefsHelper INSTANCE = new PrefsHelper();
    /**
     * Null until init runs; any getter or putter called before that throws NullPointerException.
     */
    private SharedPreferences prefs;

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("applockone_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // In the one-argument getters, missing keys read as false, 0 or the empty string.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Stores a Boolean as a boolean and an Integer as an int; anything else as its string form.
     */
    public void put(String key, Object value) {
        // E.g. put(k, 5L) stores "5" as a string, so it must be read back with getString; a null
        // value is stored as "null".
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else {
            putString(key, String.valueOf(value));
        }
    }
}
