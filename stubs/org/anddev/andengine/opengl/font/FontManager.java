package org.anddev.andengine.opengl.font;

/**
 * Stand-in for the 2D engine's font manager. Fonts measure their text on demand, so there is
 * nothing to upload.
 */
public class FontManager {
	public void loadFont(final Font pFont) {
	}
}
