package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

import org.anddev.andengine.util.StreamUtils;

/**
 * Stand-in for the 2D engine's music loader. The track must exist among the app's assets, under
 * the asset base path; it is not decoded, since nothing is played.
 */
public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		StreamUtils.close(pContext.getAssets().open(sAssetBasePath + pAssetPath));
		return new Music();
	}
}
