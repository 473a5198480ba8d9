package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Stand-in for the 2D engine's texture manager. Textures asked for are loaded at the end of the
 * engine's next frame, between the updates and the drawing; unloading a loaded texture tells its
 * listener, and unloading one still waiting drops it.
 */
public class TextureManager {
	private final ArrayList<ITexture> mTexturesToLoad = new ArrayList<ITexture>();
	private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	public synchronized void loadTexture(final ITexture pTexture) {
		if (!mTexturesLoaded.contains(pTexture) && !mTexturesToLoad.contains(pTexture)) {
			mTexturesToLoad.add(pTexture);
		}
	}

	public void loadTextures(final ITexture... pTextures) {
		for (final ITexture texture : pTextures) {
			loadTexture(texture);
		}
	}

	public void unloadTexture(final ITexture pTexture) {
		final boolean loaded;
		synchronized (this) {
			mTexturesToLoad.remove(pTexture);
			loaded = mTexturesLoaded.remove(pTexture);
		}
		if (loaded) {
			pTexture.unloadFromHardware();
		}
	}

	/**
	 * Loads the textures asked for so far; called by the engine once per frame.
	 */
	public void updateTextures() {
		final ArrayList<ITexture> textures;
		synchronized (this) {
			textures = new ArrayList<ITexture>(mTexturesToLoad);
			mTexturesToLoad.clear();
			mTexturesLoaded.addAll(textures);
		}
		for (final ITexture texture : textures) {
			texture.loadToHardware();
		}
	}
}
