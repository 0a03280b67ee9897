/*
 * Wraps one private SharedPreferences file, opened in the constructor, with typed getters and
 * setters. Each put opens its own editor and calls apply, which updates memory at once and writes
 * to disk in the background. getMainPreferences opens the file named basic_main_sp, and getString
 * without a default returns an empty string for a missing key.
 */
package com.eltetix.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储工具类
 */
public final class PreferenceHelper {
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context, String shareFileName) {
        preferences = context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
    }

    /**
     * A read right after a put sees the new value, but a process killed before the background
     * write can lose it.
     */
    public final void putLong(final String key, final long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public final long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final String getString(String key) {
        return preferences.getString(key, "");
    }

    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Each call builds a new helper, but the framework returns the same SharedPreferences object
     * for a given name, so all of them share data.
     */
    public static PreferenceHelper getMainPreferences(Context context) {
        return new PreferenceHelper(context, "basic_main_sp");
    }
}
