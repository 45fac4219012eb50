package com.solnofen.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's logging facade: tagged messages go to android.util.Log. Debug and info lines are written
 * only once {@link #init(Context)} has found a debuggable build (or before init is called); warnings
 * and errors are always written.
 */
public final class Log {

	private static volatile boolean verbose = true;

	private Log() {
	}

	/** Takes the application's debuggable flag as the switch for debug and info lines. */
	public static void init(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		verbose = info == null || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String tag, String msg) {
		if (verbose) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (verbose) {
			android.util.Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (verbose) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (verbose) {
			android.util.Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
