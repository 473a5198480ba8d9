package org.anddev.andengine.engine.camera;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for the 2D engine's camera. mMinX..mMaxX and mMinY..mMaxY are the camera scene: the
 * screen-sized area the engine maps the surface onto, which the HUD and dialogs use. The part of
 * the scene in view is centred on getCenterX/Y and getWidth by getHeight large; subclasses may
 * answer those differently (zoom), and drawing and touch conversion follow them. The engine reads
 * all of this anew every frame.
 */
public class Camera {
	public float mMinX;
	public float mMaxX;
	public float mMinY;
	public float mMaxY;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mMinX = pX;
		mMaxX = pX + pWidth;
		mMinY = pY;
		mMaxY = pY + pHeight;
	}

	public float getCenterX() {
		return (mMinX + mMaxX) / 2;
	}

	public float getCenterY() {
		return (mMinY + mMaxY) / 2;
	}

	public float getWidth() {
		return mMaxX - mMinX;
	}

	public float getHeight() {
		return mMaxY - mMinY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - getCenterX();
		final float dY = pCenterY - getCenterY();
		mMinX += dX;
		mMaxX += dX;
		mMinY += dY;
		mMaxY += dY;
	}

	public void offsetCenter(final float pX, final float pY) {
		setCenter(getCenterX() + pX, getCenterY() + pY);
	}

	public HUD getHUD() {
		return mHUD;
	}

	public void setHUD(final HUD pHUD) {
		mHUD = pHUD;
	}

	/**
	 * Called by the engine once per frame; updates the HUD.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Sets the projection of the part of the scene in view.
	 */
	public void onApplySceneMatrix(final GL10 pGL) {
		final float left = getCenterX() - getWidth() / 2;
		final float top = getCenterY() - getHeight() / 2;
		pGL.glLoadIdentity();
		pGL.glOrthof(left, left + getWidth(), top + getHeight(), top, -1, 1);
	}

	/**
	 * Sets the projection of the camera scene, unmoved and unzoomed.
	 */
	public void onApplyCameraSceneMatrix(final GL10 pGL) {
		pGL.glLoadIdentity();
		pGL.glOrthof(0, mMaxX - mMinX, mMaxY - mMinY, 0, -1, 1);
	}

	public void convertSceneToCameraSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float left = getCenterX() - getWidth() / 2;
		final float top = getCenterY() - getHeight() / 2;
		pSceneTouchEvent.set((pSceneTouchEvent.getX() - left) * (mMaxX - mMinX) / getWidth(), (pSceneTouchEvent.getY() - top) * (mMaxY - mMinY) / getHeight());
	}

	public void convertCameraSceneToSceneTouchEvent(final TouchEvent pCameraSceneTouchEvent) {
		final float left = getCenterX() - getWidth() / 2;
		final float top = getCenterY() - getHeight() / 2;
		pCameraSceneTouchEvent.set(left + pCameraSceneTouchEvent.getX() * getWidth() / (mMaxX - mMinX), top + pCameraSceneTouchEvent.getY() * getHeight() / (mMaxY - mMinY));
	}
}
