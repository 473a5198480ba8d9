package org.anddev.andengine.opengl.texture;

/**
 * Stand-in for the 2D engine's texture: something the texture manager loads and unloads.
 */
public interface ITexture {
	/**
	 * Makes the texture's pixels and reports the result to its listener.
	 */
	public void loadToHardware();

	public void unloadFromHardware();
}
