package org.anddev.andengine.input.touch.detector;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for the 2D engine's scroll detector: follows the pointer that went down and reports
 * each move as a distance. While disabled it ignores touches.
 */
public abstract class ScrollDetector {
	private final IScrollDetectorListener mScrollDetectorListener;
	private boolean mEnabled = true;
	private int mPointerID = -1;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		mScrollDetectorListener = pScrollDetectorListener;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		if (!mEnabled) {
			return false;
		}
		switch (pTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			mPointerID = pTouchEvent.getPointerID();
			mLastX = getX(pTouchEvent);
			mLastY = getY(pTouchEvent);
			return true;
		// Every move is reported, from the first one on; the engine's detector reports none until
		// the pointer has gone past a minimum trigger distance.
		case TouchEvent.ACTION_MOVE:
			if (pTouchEvent.getPointerID() != mPointerID) {
				return false;
			}
			final float x = getX(pTouchEvent);
			final float y = getY(pTouchEvent);
			mScrollDetectorListener.onScroll(this, pTouchEvent, x - mLastX, y - mLastY);
			mLastX = x;
			mLastY = y;
			return true;
		case TouchEvent.ACTION_UP:
		case TouchEvent.ACTION_CANCEL:
			if (pTouchEvent.getPointerID() == mPointerID) {
				mPointerID = -1;
			}
			return true;
		default:
			return false;
		}
	}

	protected abstract float getX(final TouchEvent pTouchEvent);

	protected abstract float getY(final TouchEvent pTouchEvent);

	public interface IScrollDetectorListener {
		public void onScroll(final ScrollDetector pScollDetector, final TouchEvent pTouchEvent, final float pDistanceX, final float pDistanceY);
	}
}
