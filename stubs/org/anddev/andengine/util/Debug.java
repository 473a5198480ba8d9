package org.anddev.andengine.util;

import android.util.Log;

/**
 * Stand-in for the 2D engine's debug log: errors go to the Android log.
 */
public class Debug {
	private static final String TAG = "Engine";

	public static void e(final Throwable pThrowable) {
		Log.e(TAG, pThrowable.toString(), pThrowable);
	}
}
