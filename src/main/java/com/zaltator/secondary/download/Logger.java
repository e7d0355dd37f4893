/*
 * Offers logging entry points by level. logWithFlag passes its message straight to logWarning.
 * logVerbose, logFatal and logInfo have empty bodies and return without recording anything.
 */
package com.zaltator.secondary.download;

/**
 * 日志工具类
 */

public class Logger {

	public Logger() {

	}

	/**
	 * isLogin is not used; the call goes straight to logWarning.
	 */
	public void logWithFlag(String tag, final String msg, final boolean isLogin) {
		logWarning(tag, msg);
	}

	public void logVerbose(String tag, final String msg) {

	}

	public void logTiming(String tag, String functionName, String actionName,
						  long startTime, long endTime) {
		throw null;
	}

	/**
	 * 抛出异常
	 */
	public void logException(String tag, String msg) {
		throw null;
	}

	/**
	 * 报警
	 */
	public void logFatal(String tag, String msg) {

	}

	/**
	 * 警告
	 */
	public void logWarning(String tag, String msg) {
		throw null;
	}

	public void logInfo(String tag, final String msg) {

	}

	public void logDebug(String tag,final String msg) {
		throw null;
	}
}
