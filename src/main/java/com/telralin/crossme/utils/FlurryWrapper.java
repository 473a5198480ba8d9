package com.telralin.crossme.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Starts and ends the analytics session around the activity's start and stop.
 */
public class FlurryWrapper {

	// This build carries no analytics key.
	private static final String API_KEY = "";

	public static void start_flurry_session(Context context) {
		FlurryAgent.onStartSession(context, API_KEY);
	}

	public static void stop_flurry_session(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
