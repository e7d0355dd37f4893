/*
 * Both logging methods have empty bodies, so every call through them is discarded.
 */
package com.zaltator.secondary.utils;

/**
 * LogUtils 日志工具类
 */
public class LogUtils {

    public static void logInfo(String tag, String content) {
        // 日志输出已关闭
    }

    public static void logError(String tag, String content, Throwable throwable) {
        // 日志输出已关闭
    }

}
