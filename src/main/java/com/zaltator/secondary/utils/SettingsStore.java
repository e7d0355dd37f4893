package com.zaltator.secondary.utils;

import android.text.TextUtils;

import com.zaltator.secondary.utils.helper.SharedPrefsHelper;

import java.util.Map;

/**
 * Static access to a single preferences file. The store is built at class load, so the application
 * context must already be available.
 */
public class SettingsStore {
    private static final SharedPrefsHelper store = new SharedPrefsHelper("sys_common_setup_key",
            ToastUtils2.getAppContext());

    public static int getInt(String str, int defaultValue) {
        return store.getInt(str, defaultValue);
    }

    public static String getString(String str, String defaultValue) {
        return store.getString(str, defaultValue);
    }

    /**
     * Returns null rather than an empty string when the key is absent.
     */
    public static String getStringDefault(String str) {
        return getString(str, null);
    }

    public static void putString(String str, String str2) {
        store.putString(str, str2);
    }

    /**
     * These keys survive clearNonPreserved. They include both common-file keys, so a clear does
     * not force the resource bundle to download again.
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

    public static void removeKey(String str) {
        store.remove(str);
    }

    public static float getFloat(String str, float f) {
        return store.getFloat(str, f);
    }

    public static boolean getBoolean(String str) {
        return getBoolean(str, false);
    }

    public static Map<String, ?> getAll() {
        return store.getAll();
    }

    private static boolean isUserKey(String str) {
        return hasPrefix(AppPrefsUtils.getEcardHomeResKey(), str);
    }

    public static Long getLong(String str, Long l) {
        return store.getLong(str, l);
    }

    public static void putInt(String str, int i) {
        store.putInt(str, i);
    }

    private static boolean hasPrefix(String str, String str2) {
        // An empty prefix or an empty key never matches, so clearUserKeys removes nothing when the
        // prefix is empty.
        return !TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str) && str2.startsWith(str);
    }

    public static boolean getBoolean(String str, boolean z) {
        return store.getBoolean(str, z);
    }

    static void putFloat(String str, float f) {
        store.putFloat(str, f);
    }

    static void putLong(String str, long j) {
        store.putLong(str, j);
    }

    public static void putBoolean(String str, boolean z) {
        store.putBoolean(str, z);
    }

    /**
     * Removes every key for which isPreservedKey is false.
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

    /**
     * An empty prefix matches every key and so clears the whole store.
     */
    public static void clearByPrefix(String str) {
        for (Map.Entry<String, ?> entry : getAll()
                .entrySet()) {
            if (entry != null && entry.getKey() != null) {
                if (entry.getKey().startsWith(str)) {
                    removeKey(entry.getKey());
                }
            }
        }
    }

    private static boolean isEqual(String str, String str2) {
        return StorageHelper.isEquals(str, str2);
    }
}
