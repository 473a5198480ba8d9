package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.ITextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

/**
 * Stand-in for the 2D engine's bitmap atlas. Loading asks every placed source for its bitmap, in
 * the order placed, and lets the bitmap go again (there is no GPU to keep it); a source that
 * throws or gives no bitmap is reported to the listener. The listener then hears that the atlas
 * is loaded, in any case. Its size and options would shape GPU memory; nothing is allocated.
 */
public class BitmapTextureAtlas implements ITextureAtlas<IBitmapTextureAtlasSource> {
	private final BitmapTextureFormat mBitmapTextureFormat;
	private final ITextureAtlasStateListener<IBitmapTextureAtlasSource> mTextureAtlasStateListener;
	private final ArrayList<IBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this(pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions, null);
	}

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions, final ITextureAtlasStateListener<IBitmapTextureAtlasSource> pTextureAtlasStateListener) {
		this(pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions, pTextureAtlasStateListener);
	}

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions, final ITextureAtlasStateListener<IBitmapTextureAtlasSource> pTextureAtlasStateListener) {
		mBitmapTextureFormat = pBitmapTextureFormat;
		mTextureAtlasStateListener = pTextureAtlasStateListener;
	}

	/**
	 * Would keep the atlas from being cleared before the sources are drawn into it; there are no
	 * pixels to clear here.
	 */
	public void disableClean() {
	}

	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pTextureAtlasSource, final int pTexturePositionX, final int pTexturePositionY) {
		mTextureAtlasSources.add(pTextureAtlasSource);
	}

	@Override
	public void loadToHardware() {
		for (final IBitmapTextureAtlasSource source : new ArrayList<IBitmapTextureAtlasSource>(mTextureAtlasSources)) {
			try {
				final Bitmap bitmap = source.onLoadBitmap(mBitmapTextureFormat.getBitmapConfig());
				if (bitmap == null) {
					throw new IllegalArgumentException("No bitmap from " + source);
				}
				bitmap.recycle();
			} catch (final Exception e) {
				if (mTextureAtlasStateListener != null) {
					mTextureAtlasStateListener.onTextureAtlasSourceLoadExeption(this, source, e);
				}
			}
		}
		if (mTextureAtlasStateListener != null) {
			mTextureAtlasStateListener.onLoadedToHardware(this);
		}
	}

	@Override
	public void unloadFromHardware() {
		if (mTextureAtlasStateListener != null) {
			mTextureAtlasStateListener.onUnloadedFromHardware(this);
		}
	}
}
