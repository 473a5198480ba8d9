/*
 * Stores the app's settings and saved progress in the default SharedPreferences, with static
 * getters and setters and no state of its own. Every setter opens a fresh editor through getEditor
 * and commits it at once, so each value is a separate synchronous write. Per-level or per-slot
 * values append the number to a fixed key. Integer lists are stored as strings through
 * Utils.getString and read back with Utils.getArrayList. Each getter supplies its own default for
 * a key that was never written.
 */
package com.telralin.crossme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Preferences {
	
	/**
	 * commit writes synchronously; its boolean result is ignored here and in every other setter.
	 */
	public static void setVersion(Context c, int v) {
		getEditor(c).putInt("Version", v).commit();
	}
	
	public static int getVersion(Context c) {
		// A missing version reads as 4.
		return getPrefs(c).getInt("Version", 4);
	}
	
	public static void setHudUndoEnabled(Context c, boolean value) {
		getEditor(c).putBoolean("HudUndoEnabled", value).commit();
	}
	
	public static boolean isHudUndoEnabled(Context c) {
		// The undo, help and menu HUD items default to enabled.
		return getPrefs(c).getBoolean("HudUndoEnabled", true);
	}
	
	public static void setHudHelpEnabled(Context c, boolean value) {
		getEditor(c).putBoolean("HudHelpEnabled", value).commit();
	}
	
	public static boolean isHudHelpEnabled(Context c) {
		return getPrefs(c).getBoolean("HudHelpEnabled", true);
	}

	public static void setHudMenuEnabled(Context c, boolean value) {
		getEditor(c).putBoolean("HudMenuEnabled", value).commit();
	}
	
	public static boolean isHudMenuEnabled(Context c) {
		return getPrefs(c).getBoolean("HudMenuEnabled", true);
	}
	
	public static void setHudChooserEnabled(Context c, boolean value) {
		getEditor(c).putBoolean("HudChooserEnabled", value).commit();
	}
	
	public static boolean isHudChooserEnabled(Context c) {
		// Unlike the other HUD items, the chooser defaults to disabled.
		return getPrefs(c).getBoolean("HudChooserEnabled", false);
	}
	
	public static void setIsNeedToClearCache(Context c, boolean value) {
		getEditor(c).putBoolean("IsNeedToClearCache", value).commit();				
	}
	
	public static boolean getIsNeedToClearCache(Context c) {
		// The clear-cache flag reads false until set.
		return getPrefs(c).getBoolean("IsNeedToClearCache", false);
	}
	
	public static void setNeedToRestoreGame(Context c, int idx) {
		getEditor(c).putInt("NeedToRestoreGame", idx).commit();
	}
	
	public static int getNeedToRestoreGame(Context c) {
		// Returns -1 when no game index has been stored.
		return getPrefs(c).getInt("NeedToRestoreGame", -1);
	}
	
	public static void setRestoredZoom(Context c, float f) {
		getEditor(c).putFloat("RestoredZoom", f).commit();
	}

	public static float getRestoredZoom(Context c) {
		// The zoom and both offsets read 0f when never stored.
		return getPrefs(c).getFloat("RestoredZoom", 0f);
	}
	
	public static void setRestoredOffsetX(Context c, float f) {
		getEditor(c).putFloat("RestoredOffsetX", f).commit();
	}

	public static float getRestoredOffsetX(Context c) {
		return getPrefs(c).getFloat("RestoredOffsetX", 0f);
	}

	public static void setRestoredOffsetY(Context c, float f) {
		getEditor(c).putFloat("RestoredOffsetY", f).commit();
	}

	public static float getRestoredOffsetY(Context c) {
		return getPrefs(c).getFloat("RestoredOffsetY", 0f);
	}
	
	public static void setCacheFailedCount(Context c, int i) {
		getEditor(c).putInt("CacheFailedCount", i).commit();
	}
	
	public static int getCacheFailedCount(Context c) {
		// The failure count starts at 0 when absent.
		return getPrefs(c).getInt("CacheFailedCount", 0);
	}
	
	public static void setCrosswordsCount(Context c, int level, int count) {
		// The level is appended to the key, so level 3 is stored under CrosswordsCount3 and each
		// level keeps its own count.
		getEditor(c).putInt("CrosswordsCount" + level, count).commit();
	}

	public static int getCrosswordsCount(Context c, int level) {
		return getPrefs(c).getInt("CrosswordsCount" + level, 0);
	}
	
	public static void setCrosswordsHasNew(Context c, int level, boolean value) {
		getEditor(c).putBoolean("CrosswordsHasNew" + level, value).commit();		
	}

	public static boolean getCrosswordsHasNew(Context c, int level) {
		return getPrefs(c).getBoolean("CrosswordsHasNew" + level, false);
	}
	
	public static void setIsMultiTouch(Context c, boolean value) {
		getEditor(c).putBoolean("IsMultiTouch", value).commit();				
	}
	
	public static boolean getIsMultiTouch(Context c) {
		// Multi-touch defaults to on.
		return getPrefs(c).getBoolean("IsMultiTouch", true);
	}
	
	public static void setCurrentRule(Context c, int idx) {
		getEditor(c).putInt("CurrentRule", idx).commit();
	}
	
	public static int getCurrentRule(Context c) {
		return getPrefs(c).getInt("CurrentRule", 0);
	}
	
	public static void setCrossword(Context c, int idx, ArrayList<Integer> crossword) {
		// The list becomes a single string through Utils.getString; getCrossword reverses it with
		// Utils.getArrayList, which receives an empty string when the key is absent.
		getEditor(c).putString("Crossword" + idx, Utils.getString(crossword)).commit();				
	}
	
	public static ArrayList<Integer> getCrossword(Context c, int idx) {
		return Utils.getArrayList(getPrefs(c).getString("Crossword" + idx, ""));
	}

	public static void removeRandomCrosswordData(Context c, int idx) {
		// Six keys for the slot are removed, each through its own editor and commit, so each
		// removal is a separate write. The keys match those written by setCrossword,
		// setCrosswordColor and the four random-crossword setters.
		getEditor(c).remove("Crossword" + idx).commit();
		getEditor(c).remove("CrosswordColor" + idx).commit();
		getEditor(c).remove("RandomCrosswordData" + idx).commit();
		getEditor(c).remove("RandomCrosswordColorData" + idx).commit();
		getEditor(c).remove("RandomCrosswordColors" + idx).commit();
		getEditor(c).remove("RandomCrosswordWidth" + idx).commit();
	}
	
	public static void setRandomCrosswordData(Context c, int idx, ArrayList<Integer> crosswordData) {
		getEditor(c).putString("RandomCrosswordData" + idx, Utils.getString(crosswordData)).commit();				
	}
	
	public static ArrayList<Integer> getRandomCrosswordData(Context c, int idx) {
		return Utils.getArrayList(getPrefs(c).getString("RandomCrosswordData" + idx, ""));
	}
	
	public static void setRandomCrosswordColorData(Context c, int idx, ArrayList<Integer> crosswordColorData) {
		getEditor(c).putString("RandomCrosswordColorData" + idx, Utils.getString(crosswordColorData)).commit();				
	}
	
	public static ArrayList<Integer> getRandomCrosswordColorData(Context c, int idx) {
		return Utils.getArrayList(getPrefs(c).getString("RandomCrosswordColorData" + idx, ""));
	}
	
	public static void setRandomCrosswordColors(Context c, int idx, ArrayList<Integer> crosswordColors) {
		getEditor(c).putString("RandomCrosswordColors" + idx, Utils.getString(crosswordColors)).commit();				
	}
	
	public static ArrayList<Integer> getRandomCrosswordColors(Context c, int idx) {
		return Utils.getArrayList(getPrefs(c).getString("RandomCrosswordColors" + idx, ""));
	}
	
	public static void setRandomCrosswordWidth(Context c, int idx, int width) {
		getEditor(c).putInt("RandomCrosswordWidth" + idx, width).commit();				
	}
	
	public static int getRandomCrosswordWidth(Context c, int idx) {
		// The width reads 0 when absent.
		return getPrefs(c).getInt("RandomCrosswordWidth" + idx, 0);
	}

	public static void setCrosswordColor(Context c, int idx, ArrayList<Integer> crosswordColor) {
		getEditor(c).putString("CrosswordColor" + idx, Utils.getString(crosswordColor)).commit();				
	}
	
	public static ArrayList<Integer> getCrosswordColor(Context c, int idx) {
		return Utils.getArrayList(getPrefs(c).getString("CrosswordColor" + idx, ""));
	}
	
	public static void setVibrate(Context c, boolean value) {
		getEditor(c).putBoolean("Vibrate", value).commit();				
	}
	
	public static boolean getVibrate(Context c) {
		// Vibration, doubling numbers and music default to on, while zooming with the volume
		// buttons defaults to off.
		return getPrefs(c).getBoolean("Vibrate", true);
	}

	public static void setDoublingNumbers(Context c, boolean value) {
		getEditor(c).putBoolean("DoublingNumbers", value).commit();				
	}
	
	public static boolean getDoublingNumbers(Context c) {
		return getPrefs(c).getBoolean("DoublingNumbers", true);
	}

	public static void setZoomByVolumeButtons(Context c, boolean value) {
		getEditor(c).putBoolean("ZoomByVolumeButtons", value).commit();				
	}
	
	public static boolean getZoomByVolumeButtons(Context c) {
		return getPrefs(c).getBoolean("ZoomByVolumeButtons", false);
	}
	
	public static void setPlayMusic(Context c, boolean value) {
		getEditor(c).putBoolean("PlayMusic", value).commit();				
	}
	
	public static boolean getPlayMusic(Context c) {
		return getPrefs(c).getBoolean("PlayMusic", true);
	}
	
	public static void setLastGame(Context c, int value) {
		getEditor(c).putInt("LastGame", value).commit();				
	}
	
	public static int getLastGame(Context c) {
		// Returns -1 when no last game has been stored.
		return getPrefs(c).getInt("LastGame", -1);
	}
	
	public static void setScore(Context c, int level, int value) {
		// Stored under Score followed by the level, so level 0 writes Score0, a different key from
		// the Score key written by the overload without a level.
		getEditor(c).putInt("Score" + level, value).commit();				
	}
	
	public static int getScore(Context c, int level) {
		return getPrefs(c).getInt("Score" + level, 0);
	}

	public static void setScore(Context c, int value) {
		getEditor(c).putInt("Score", value).commit();			
	}
	
	public static int getScore(Context c) {
		return getPrefs(c).getInt("Score", 0);
	}

	public static void setSolved(Context c, int level, boolean value) {
		getEditor(c).putBoolean("Solved" + level, value).commit();				
	}
	
	public static boolean getSolved(Context c, int level) {
		return getPrefs(c).getBoolean("Solved" + level, false);
	}

	public static void setChanged(Context c, int level, long value) {
		// Stored as a long under Changed plus the level; reads 0 when absent.
		getEditor(c).putLong("Changed" + level, value).commit();				
	}
	
	public static long getChanged(Context c, int level) {
		return getPrefs(c).getLong("Changed" + level, 0);
	}
	
	/**
	 * Reads and marks in one call. It returns the stored flag for the level and then writes true,
	 * so the first call for a level returns false and later calls return true. It fetches the
	 * preferences directly rather than through getPrefs, reaching the same store.
	 */
	public static boolean getScored(Context c, int level) {
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(c);
		boolean value = pref.getBoolean("Scored" + level, false);
		pref.edit().putBoolean("Scored" + level, true).commit();
		return value;
	}
	
	public static boolean getIsRateDialogShowed(Context c) {
		// The rate, ads and app store dialog flags all read false until set.
		return getPrefs(c).getBoolean("IsRateDialogShowed", false);
	}
	
	public static void setIsRateDialogShowed(Context c, boolean value) {
		getEditor(c).putBoolean("IsRateDialogShowed", value).commit();				
	}

	public static boolean getIsAdsDialogShowed(Context c) {
		return getPrefs(c).getBoolean("IsAdsDialogShowed", false);
	}
	
	public static void setIsAdsDialogShowed(Context c, boolean value) {
		getEditor(c).putBoolean("IsAdsDialogShowed", value).commit();				
	}
	
	public static boolean getAppStoreDialogShowed(Context c) {
		return getPrefs(c).getBoolean("AppStoreDialogShowed", false);
	}
	
	public static void setAppStoreDialogShowed(Context c, boolean value) {
		getEditor(c).putBoolean("AppStoreDialogShowed", value).commit();				
	}
	
	public static void setLaunchCount(Context c, int count) {
		getEditor(c).putInt("LaunchCount", count).commit();				
	}
	
	public static int getLaunchCount(Context c) {
		// The launch count reads 0 when absent.
		return getPrefs(c).getInt("LaunchCount", 0);
	}
	
	public static boolean getIsFirstLaunchOld(Context c) {
		// The Old pair uses IsFirstLaunch, the Old2 pair uses IsThisFirstLaunch, and
		// getIsFirstLaunch/setIsFirstLaunch use IsThisFirstLaunch2. These are three separate keys,
		// and each defaults to true.
		return getPrefs(c).getBoolean("IsFirstLaunch", true);
	}
	
	public static void setIsFirstLaunchOld(Context c, boolean value) {
		getEditor(c).putBoolean("IsFirstLaunch", value).commit();				
	}
	
	public static boolean getIsFirstLaunchOld2(Context c) {
		return getPrefs(c).getBoolean("IsThisFirstLaunch", true);
	}
	
	public static void setIsFirstLaunchOld2(Context c, boolean value) {
		getEditor(c).putBoolean("IsThisFirstLaunch", value).commit();				
	}
	
	public static void setIsFirstLaunch(Context c, boolean value) {
		getEditor(c).putBoolean("IsThisFirstLaunch2", value).commit();				
	}
	
	public static boolean getIsFirstLaunch(Context c) {
		return getPrefs(c).getBoolean("IsThisFirstLaunch2", true);
	}

	public static void setShowTimeBattery(Context c, boolean value) {
		getEditor(c).putBoolean("ShowTimeBattery", value).commit();				
	}
	
	public static boolean getShowTimeBattery(Context c) {
		// Showing time and battery defaults to on.
		return getPrefs(c).getBoolean("ShowTimeBattery", true);
	}
	
	public static void setCwScrollPosition(Context c, float value) {
		getEditor(c).putFloat("CwScrollPosition", value).commit();				
	}
	
	public static float getCwScrollPosition(Context c) {
		// The scroll positions and the per-level page all read 0 when absent.
		return getPrefs(c).getFloat("CwScrollPosition", 0);
	}

	public static void setCwPage(Context c, int level, int page) {
		getEditor(c).putInt("CwPage" + level, page).commit();				
	}
	
	public static int getCwPage(Context c, int level) {
		return getPrefs(c).getInt("CwPage" + level, 0);
	}
	
	public static void setLevelsScrollPosition(Context c, float value) {
		getEditor(c).putFloat("LevelsScrollPosition", value).commit();				
	}
	
	public static float getLevelsScrollPosition(Context c) {
		return getPrefs(c).getFloat("LevelsScrollPosition", 0);
	}
	
	public static void setSyncId(Context c, String id) {
		getEditor(c).putString("SyncId", id).commit();				
	}
	
	public static String getSyncId(Context c) {
		// Unlike the other getters, this one defaults to null, so callers get null until an id is
		// stored.
		return getPrefs(c).getString("SyncId", null);
	}
	
	private static SharedPreferences getPrefs(Context c) {
		// The preferences object is looked up on every call rather than kept in a field.
		return PreferenceManager.getDefaultSharedPreferences(c);
	}
	
	private static SharedPreferences.Editor getEditor(Context c) {
		// Returns a new editor each time, so a change persists only when commit is called on the
		// editor that made it. The setters chain put and commit in one expression to keep the two
		// together.
		return PreferenceManager.getDefaultSharedPreferences(c).edit();
	}
}
