package com.telralin.crossme.andengine;

import org.anddev.andengine.engine.camera.Camera;

/**
 * The camera with zoom. The zoom factor divides the part of the scene in view, and it is kept
 * within the zoom bounds. The scroll bounds (minX, maxX, minY, maxY) hold the view in two ways:
 * with bounds enabled no move may leave them; with the bounds check enabled the view glides back
 * inside them over the next frames, and the listener hears when it is back. setStepZoomFactor
 * glides the zoom the same way. A locked camera ignores moves and zoom until unlocked.
 */
public class GradCamera extends Camera {
	public interface OnEnsureInBoundsListener {
		public void onEnsureInBounds();
	}

	/**
	 * Part of the remaining way a glide covers per second; at 30 frames a second a third per frame.
	 */
	private static final float GLIDE_RATE = 10f;
	/**
	 * Closer than this (in scene units, or zoom factor) a glide snaps to its end.
	 */
	private static final float GLIDE_SNAP = 0.5f;
	private static final float GLIDE_SNAP_ZOOM = 0.001f;

	private float zoomFactor = 1;
	private float zoomMin = 0;
	private float zoomMax = Float.MAX_VALUE;
	private float stepZoomFactor;
	private boolean isStepZoom;

	private float boundsMinX, boundsMaxX, boundsMinY, boundsMaxY;
	private boolean isBoundsEnabled;
	private boolean isBoundsCheckEnabled;
	private boolean isReturning;
	private boolean isLocked;
	private OnEnsureInBoundsListener onEnsureInBoundsListener;

	public GradCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	@Override
	public float getWidth() {
		return super.getWidth() / zoomFactor;
	}

	@Override
	public float getHeight() {
		return super.getHeight() / zoomFactor;
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		if (isLocked) return;
		isStepZoom = false;
		this.zoomFactor = getBoundedZoom(zoomFactor);
		setCenter(getCenterX(), getCenterY());
	}

	/**
	 * Glides the zoom to the given factor (kept within the zoom bounds) over the next frames.
	 */
	public void setStepZoomFactor(float zoomFactor) {
		if (isLocked) return;
		stepZoomFactor = getBoundedZoom(zoomFactor);
		isStepZoom = true;
	}

	public void setZoomBounds(float min, float max) {
		zoomMin = min;
		zoomMax = max;
		zoomFactor = getBoundedZoom(zoomFactor);
	}

	private float getBoundedZoom(float zoomFactor) {
		return Math.max(zoomMin, Math.min(zoomMax, zoomFactor));
	}

	public void setBounds(float minX, float maxX, float minY, float maxY) {
		boundsMinX = minX;
		boundsMaxX = maxX;
		boundsMinY = minY;
		boundsMaxY = maxY;
	}

	public void setBoundsEnabled(boolean enabled) {
		isBoundsEnabled = enabled;
		setCenter(getCenterX(), getCenterY());
	}

	public void setBoundsCheckEnabled(boolean enabled) {
		isBoundsCheckEnabled = enabled;
	}

	public void setOnEnsureInBoundsListener(OnEnsureInBoundsListener listener) {
		onEnsureInBoundsListener = listener;
	}

	@Override
	public void setCenter(float pCenterX, float pCenterY) {
		if (isLocked) return;
		if (isBoundsEnabled) {
			pCenterX = getBounded(pCenterX, getWidth(), boundsMinX, boundsMaxX);
			pCenterY = getBounded(pCenterY, getHeight(), boundsMinY, boundsMaxY);
		}
		super.setCenter(pCenterX, pCenterY);
	}

	/**
	 * The centre x nearest to the current one that keeps the view within the bounds at the
	 * current zoom; the middle of the bounds when the view is wider than they are.
	 */
	public float determineBoundedXByOne() {
		return getBounded(getCenterX(), getWidth(), boundsMinX, boundsMaxX);
	}

	public float determineBoundedYByOne() {
		return getBounded(getCenterY(), getHeight(), boundsMinY, boundsMaxY);
	}

	private static float getBounded(float center, float size, float min, float max) {
		if (max - min <= size) return (min + max) / 2;
		return Math.max(min + size / 2, Math.min(max - size / 2, center));
	}

	public void lock() {
		isLocked = true;
		isStepZoom = false;
	}

	public void unlock() {
		isLocked = false;
	}

	/**
	 * Back to the unzoomed, screen-sized view at the origin, without bounds.
	 */
	public void reset() {
		zoomFactor = 1;
		zoomMin = 0;
		zoomMax = Float.MAX_VALUE;
		isStepZoom = false;
		isBoundsEnabled = false;
		isBoundsCheckEnabled = false;
		isReturning = false;
		mMaxX -= mMinX;
		mMinX = 0;
		mMaxY -= mMinY;
		mMinY = 0;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (isLocked) return;

		float part = Math.min(1, pSecondsElapsed * GLIDE_RATE);
		if (isStepZoom) {
			float zoom = zoomFactor + (stepZoomFactor - zoomFactor) * part;
			if (Math.abs(stepZoomFactor - zoom) < GLIDE_SNAP_ZOOM) {
				zoom = stepZoomFactor;
				isStepZoom = false;
			}
			zoomFactor = zoom;
			setCenter(getCenterX(), getCenterY());
		}

		if (isBoundsCheckEnabled) {
			float dX = determineBoundedXByOne() - getCenterX();
			float dY = determineBoundedYByOne() - getCenterY();
			if (Math.abs(dX) >= GLIDE_SNAP || Math.abs(dY) >= GLIDE_SNAP) {
				isReturning = true;
				super.setCenter(getCenterX() + dX * part, getCenterY() + dY * part);
			} else {
				super.setCenter(getCenterX() + dX, getCenterY() + dY);
				if (isReturning && !isStepZoom) {
					isReturning = false;
					if (onEnsureInBoundsListener != null) onEnsureInBoundsListener.onEnsureInBounds();
				}
			}
		}
	}
}
