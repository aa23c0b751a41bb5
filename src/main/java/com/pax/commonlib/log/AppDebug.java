/*
 * Wraps android.util.Log; each level writes only while its flag is true, and all start on.
 */
package com.pax.commonlib.log;

import android.util.Log;

/**
 * Logging of the PAX library, each level switched on or off by its flag.
 */
public class AppDebug {
	/**
	 * Public and mutable, so callers can silence a level at run time.
	 */
	public static boolean DEBUG_D = true;
	public static boolean DEBUG_E = true;
	public static boolean DEBUG_I = true;
	public static boolean DEBUG_V = true;
	public static boolean DEBUG_W = true;

	public static void d(String tag, String msg) {
		if (DEBUG_D) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG_E) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG_I) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG_V) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG_W) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
