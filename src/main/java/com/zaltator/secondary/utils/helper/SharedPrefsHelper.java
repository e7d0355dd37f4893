/*
 * Wraps one private SharedPreferences file named spName. Reads return the caller's default for
 * absent keys, and each write is its own edit applied with apply(), which updates memory at once
 * and writes to disk in the background.
 */
package com.zaltator.secondary.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefsHelper {
    private final SharedPreferences preferences;

    public SharedPrefsHelper(String spName, Context context) {
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * def is unboxed when passed to SharedPreferences.getLong, so a null default throws
     * NullPointerException.
     */
    public Long getLong(String key, Long def) {
        return preferences.getLong(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Removes the key in its own applied edit; a key that is absent leaves the file unchanged.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

}
