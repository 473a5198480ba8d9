package com.telralin.crossme.andengine;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Atlas source whose size is known up front and whose bitmap is made by its listener only when
 * the atlas loads. The listener decides the bitmap's config.
 */
public class BitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	public interface OnLoadBitmapListener {
		public Bitmap onLoadBitmap(int pWidth, int pHeight);
	}

	private final int width;
	private final int height;
	private final OnLoadBitmapListener onLoadBitmapListener;

	public BitmapTextureAtlasSource(int width, int height, OnLoadBitmapListener onLoadBitmapListener) {
		this.width = width;
		this.height = height;
		this.onLoadBitmapListener = onLoadBitmapListener;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		return onLoadBitmapListener.onLoadBitmap(width, height);
	}
}
