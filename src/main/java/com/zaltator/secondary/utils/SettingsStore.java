/*
 * Wraps one SharedPrefsHelper file named sys_common_setup_key, created from the application
 * context when the class loads, behind static typed getters and setters. The three bulk clears
 * read getAll and remove matching keys one at a time: clearNonPreserved keeps an allowlist that
 * includes the common-file keys CommonFileDownloader uses, clearUserKeys removes keys with a
 * prefix from AppPrefsUtils, and clearByPrefix removes keys with a caller-given prefix.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.utils.helper.SharedPrefsHelper;

import java.util.Map;

public class SettingsStore {
    /**
     * Built during class initialization, so ToastUtils2 needs to hold the application context
     * before any method here is first used.
     */
    private static final SharedPrefsHelper store = new SharedPrefsHelper("sys_common_setup_key",
            ToastUtils2.getAppContext());

    public static int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /**
     * A null default lets callers tell a missing key from one stored as an empty string.
     */
    public static String getStringDefault(String key) {
        return getString(key, null);
    }

    public static void putString(String key, String value) {
        store.putString(key, value);
    }

    /**
     * Keys kept by clearNonPreserved: exact matches through StorageHelper.isEquals plus two prefix
     * families.
     */
    private static boolean isPreservedKey(String key) {
        return isEqual("key_scan_eaxm_folder_wo_write_file_list",
                key) ||
                key.startsWith("key_read_work_remark_") || key.startsWith
                ("key_work_re_exam_tip") ||
                isEqual("key_common_url_file_path", key) || isEqual
                ("key_common_url_file_path_net", key) ||
                isEqual("SP_SINGLE_QUESTION_RE_EXAM_TIP", key) || isEqual
                ("sp_build_type", key);
    }

    public static void removeKey(String key) {
        store.remove(key);
    }

    public static float getFloat(String key, float defaultValue) {
        return store.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static Map<String, ?> getAll() {
        return store.getAll();
    }

    /**
     * hasPrefix makes an empty or null prefix match nothing, so no key is removed in that case.
     */
    private static boolean isUserKey(String key) {
        return hasPrefix(AppPrefsUtils.getEcardHomeResKey(), key);
    }

    public static Long getLong(String key, Long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        store.putInt(key, value);
    }

    private static boolean hasPrefix(String prefix, String key) {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(prefix) && key.startsWith(prefix);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    static void putFloat(String key, float value) {
        store.putFloat(key, value);
    }

    static void putLong(String key, long value) {
        store.putLong(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    /**
     * Keeps every key isPreservedKey accepts, so the stored common-file keys survive and a later
     * check does not treat the bundle as new.
     */
    public static void clearNonPreserved() {
        for (Map.Entry<String, ?> entry : getAll()
                .entrySet()) {
            if (entry != null && entry.getKey() != null &&
                    !isPreservedKey(entry.getKey())) {
                removeKey(entry.getKey());
            }
        }
    }

    public static void clearUserKeys() {
        for (Map.Entry<String, ?> entry : getAll()
                .entrySet()) {
            if (entry != null && entry.getKey() != null) {
                if (isUserKey(entry.getKey())) {
                    removeKey(entry.getKey());
                }
            }
        }
    }

    public static void clearByPrefix(String prefix) {
        for (Map.Entry<String, ?> entry : getAll()
                .entrySet()) {
            if (entry != null && entry.getKey() != null) {
                // An empty prefix matches every key, so everything is removed.
                if (entry.getKey().startsWith(prefix)) {
                    removeKey(entry.getKey());
                }
            }
        }
    }

    private static boolean isEqual(String str, String str2) {
        return StorageHelper.isEquals(str, str2);
    }
}
