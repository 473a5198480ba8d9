package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: only the members the game
 * calls. It keeps the session state and logs events locally; nothing is sent anywhere.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static int sessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) sessions--;
	}

	/**
	 * Events may be logged with or without a running session.
	 */
	public static void onEvent(String eventId) {
		Log.d(TAG, eventId);
	}
}
