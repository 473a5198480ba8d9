package org.anddev.andengine.opengl.texture.atlas;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Stand-in for the 2D engine's texture atlas: a texture made of sources placed at given points,
 * with a listener told when it reaches (or leaves) the hardware.
 */
public interface ITextureAtlas<T> extends ITexture {
	public interface ITextureAtlasStateListener<T> {
		public void onLoadedToHardware(final ITexture pTexture);

		public void onUnloadedFromHardware(final ITexture pTexture);

		public void onTextureAtlasSourceLoadExeption(final ITextureAtlas<T> pTextureAtlas, final T pTextureAtlasSource, final Throwable pThrowable);
	}
}
