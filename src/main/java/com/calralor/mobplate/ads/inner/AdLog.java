/*
 * Static logging front end that writes every message to Android's log under one tag, after one
 * level gate. The gate admits only INFO and above, so the debug, verbose, begin, end and progress
 * methods emit nothing and isDebugEnabled returns false. Warnings, errors and info messages, with
 * or without a throwable, are written.
 */
package com.calralor.mobplate.ads.inner;

import android.util.Log;

public final class AdLog {

	// Tag that separates the SDK's output from the app's own log output
	private static final String TAG = "mobplate";

	/**
	 * Not instantiable; every member is static.
	 */
	private AdLog() {
	}

	public static final void logBlankCheck(String tag) {
		if (tag != null && tag.trim().length() == 0) {
			// a blank value is currently ignored
		}
	}

	public static boolean isDebugEnabled() {
		return isLevelEnabled(Log.DEBUG);
	}

	// Only levels from INFO (4) upward are logged.
	private static boolean isLevelEnabled(int level) {
		return (Log.INFO <= level);
	}

	/**
	 * Yields the calling thread's name in parentheses with spaces around it, e.g. " (main) ", so a
	 * begin, end or progress line shows which thread wrote it.
	 */
	private static String getThreadTag() {
		Thread t = Thread.currentThread();

		return " (" + t.getName() + ") ";
	}

	public static void logError(String msg, Throwable tr) {
		if (isLevelEnabled(Log.ERROR)) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void logErrorMessage(String msg) {
		if (isLevelEnabled(Log.ERROR)) {
			Log.e(TAG, msg);
		}
	}

	public static void logWarning(String msg) {
		if (isLevelEnabled(Log.WARN)) {
			Log.w(TAG, msg);
		}
	}

	public static void logDebug(String msg) {
		if (isLevelEnabled(Log.DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	public static void logVerboseWithException(String msg, Throwable tr) {
		if (isLevelEnabled(Log.VERBOSE)) {
			Log.v(TAG, msg, tr);
		}
	}

	public static void logWarnWithException(String msg, Throwable tr) {
		if (isLevelEnabled(Log.WARN)) {
			Log.w(TAG, msg, tr);
		}
	}

	public static void logBegin(String msg) {
		if (isLevelEnabled(Log.VERBOSE)) {
			Log.v(TAG, " [Begin] " + getThreadTag() + msg);
		}
	}

	public static void logEnd(String msg) {
		if (isLevelEnabled(Log.VERBOSE)) {
			Log.v(TAG, " [End  ] " + getThreadTag() + msg);
		}
	}

	public static void logProgress(String msg) {
		if (isLevelEnabled(Log.VERBOSE)) {
			Log.v(TAG, " [Info ] " + getThreadTag() + msg);
		}
	}

	public static void logInfo(String msg) {
		if (isLevelEnabled(Log.INFO)) {
			Log.i(TAG, msg);
		}
	}
}
