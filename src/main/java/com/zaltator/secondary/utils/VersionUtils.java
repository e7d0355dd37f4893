/*
 * Returns fixed version values; getVersionLabel combines them as "4.11.5(414)".
 */
package com.zaltator.secondary.utils;

public class VersionUtils {

    /**
     * 获取VersionLabel
     */
    public static String getVersionLabel() {
        return getVersionName() + "(" + getVersionCode() + ")";
    }

    /**
     * 获取VersionCode
     */
    public static int getVersionCode() {
        return 414;
    }

    /**
     * 获取VersionName
     */
    public static String getVersionName() {
        return "4.11.5";
    }

}
