/*
 * Writes debug messages to the Android log under one tag; a null message prints as "null".
 */
package com.zalrorix.framework.log;

import android.util.Log;

public class Debug {
	private static final String TAG = "portals";

	public static void out(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
