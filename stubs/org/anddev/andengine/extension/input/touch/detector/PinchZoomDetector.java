package org.anddev.andengine.extension.input.touch.detector;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for the 2D engine's pinch detector: a pinch starts when a second pointer goes down,
 * reports the distance between the two pointers (in surface pixels) relative to the distance at
 * the start, and ends when either of the two goes up.
 */
public class PinchZoomDetector {
	private final IPinchZoomDetectorListener mPinchZoomDetectorListener;
	private int mFirstPointerID = -1;
	private int mSecondPointerID = -1;
	private float mStartDistance;
	private float mZoomFactor = 1;
	private boolean mZooming;

	public PinchZoomDetector(final IPinchZoomDetectorListener pPinchZoomDetectorListener) {
		mPinchZoomDetectorListener = pPinchZoomDetectorListener;
	}

	public boolean isZooming() {
		return mZooming;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final int pointerID = pTouchEvent.getPointerID();
		switch (pTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			if (mFirstPointerID == -1) {
				mFirstPointerID = pointerID;
			} else if (mSecondPointerID == -1 && pointerID != mFirstPointerID) {
				mSecondPointerID = pointerID;
				mStartDistance = getDistance(pTouchEvent.getMotionEvent());
				if (mStartDistance > 0) {
					mZooming = true;
					mZoomFactor = 1;
					mPinchZoomDetectorListener.onPinchZoomStarted(this, pTouchEvent);
				}
			}
			return true;
		case TouchEvent.ACTION_MOVE:
			if (mZooming) {
				final float distance = getDistance(pTouchEvent.getMotionEvent());
				if (distance > 0) {
					mZoomFactor = distance / mStartDistance;
					mPinchZoomDetectorListener.onPinchZoom(this, pTouchEvent, mZoomFactor);
				}
			}
			return true;
		case TouchEvent.ACTION_UP:
		case TouchEvent.ACTION_CANCEL:
			if (pointerID == mFirstPointerID || pointerID == mSecondPointerID) {
				if (mZooming) {
					mZooming = false;
					mPinchZoomDetectorListener.onPinchZoomFinished(this, pTouchEvent, mZoomFactor);
				}
				if (pointerID == mFirstPointerID) {
					mFirstPointerID = mSecondPointerID;
				}
				mSecondPointerID = -1;
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Distance between the two pointers in the event, or -1 when one of them is not in it.
	 */
	private float getDistance(final MotionEvent pMotionEvent) {
		final int first = pMotionEvent.findPointerIndex(mFirstPointerID);
		final int second = pMotionEvent.findPointerIndex(mSecondPointerID);
		if (first < 0 || second < 0) {
			return -1;
		}
		return (float) Math.hypot(pMotionEvent.getX(first) - pMotionEvent.getX(second), pMotionEvent.getY(first) - pMotionEvent.getY(second));
	}

	public interface IPinchZoomDetectorListener {
		public void onPinchZoomStarted(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent);

		public void onPinchZoom(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);

		public void onPinchZoomFinished(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);
	}
}
