package com.telralin.crossme;

import android.app.Application;

/**
 * The application. It builds the puzzle catalogue before any activity starts, and tells the code
 * which edition this build is.
 */
public class CrossMe extends Application {

	/**
	 * Build ids: 0 original free (Google Play), 1 original premium (Google Play), 2 original
	 * premium (Amazon), 3 original premium (Barnes & Noble), 4 colour free (Google Play), 5 colour
	 * premium (Google Play), 6 colour premium (Amazon), 7 colour premium (Barnes & Noble). This
	 * build is the colour premium edition for Google Play.
	 */
	private static final int BUILD_ID = 5;

	/**
	 * Analytics sessions run only in release builds.
	 */
	public static final boolean release = !BuildConfig.DEBUG;

	public static Crosswords cw;

	@Override
	public void onCreate() {
		super.onCreate();
		// Main.onCreate reads the catalogue first thing, so it is built here.
		cw = new CrosswordsColor(this);
	}

	public static int get() {
		return BUILD_ID;
	}

	public static boolean is(int buildId) {
		return BUILD_ID == buildId;
	}

	public static boolean isColor() {
		return BUILD_ID >= 4;
	}

	public static String getName() {
		return BuildConfig.FLAVOR;
	}
}
