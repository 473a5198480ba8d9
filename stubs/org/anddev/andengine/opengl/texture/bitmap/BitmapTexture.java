package org.anddev.andengine.opengl.texture.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for the 2D engine's bitmap texture; only its pixel formats are used.
 */
public class BitmapTexture {
	public enum BitmapTextureFormat {
		RGBA_8888(Bitmap.Config.ARGB_8888),
		RGB_565(Bitmap.Config.RGB_565);

		private final Bitmap.Config mBitmapConfig;

		private BitmapTextureFormat(final Bitmap.Config pBitmapConfig) {
			mBitmapConfig = pBitmapConfig;
		}

		public Bitmap.Config getBitmapConfig() {
			return mBitmapConfig;
		}
	}
}
