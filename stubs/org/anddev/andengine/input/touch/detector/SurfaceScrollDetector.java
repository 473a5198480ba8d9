package org.anddev.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for the 2D engine's surface scroll detector: distances are in surface pixels, taken
 * from the pointer's place in the MotionEvent, so camera moves and zoom do not change them.
 */
public class SurfaceScrollDetector extends ScrollDetector {
	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}

	@Override
	protected float getX(final TouchEvent pTouchEvent) {
		final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
		return motionEvent.getX(Math.max(0, motionEvent.findPointerIndex(pTouchEvent.getPointerID())));
	}

	@Override
	protected float getY(final TouchEvent pTouchEvent) {
		final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
		return motionEvent.getY(Math.max(0, motionEvent.findPointerIndex(pTouchEvent.getPointerID())));
	}
}
