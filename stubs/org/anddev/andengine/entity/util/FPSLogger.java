package org.anddev.andengine.entity.util;

import android.util.Log;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * Stand-in for the 2D engine's frame counter: it logs the frame rate at each interval and keeps
 * the last value.
 */
public class FPSLogger implements IUpdateHandler {
	private final float mInterval;
	private float mSecondsElapsed;
	private int mFrames;
	private float mFPS;

	public FPSLogger(final float pInterval) {
		mInterval = pInterval;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mSecondsElapsed += pSecondsElapsed;
		mFrames++;
		if (mSecondsElapsed >= mInterval) {
			mFPS = mFrames / mSecondsElapsed;
			Log.d("FPSLogger", "FPS: " + mFPS);
			mSecondsElapsed = 0;
			mFrames = 0;
		}
	}

	public float getFPS() {
		return mFPS;
	}
}
