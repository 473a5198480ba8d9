package org.anddev.andengine.entity.scene.background;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Stand-in for the 2D engine's sprite background, drawn under a scene's children.
 */
public class SpriteBackground {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		mSprite = pSprite;
	}

	public void onDraw(final GL10 pGL, final Camera pCamera) {
		mSprite.onDraw(pGL, pCamera);
	}
}
