/*
 * Thin wrappers over android.util.Log; log(msg) and debug(msg) both use the fixed "ddle" tag, and
 * the others take the caller's tag.
 */
package cc.yg.of.scorewall.json;

import android.util.Log;

public class Logger {
	private static final String TAG = "ddle";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
