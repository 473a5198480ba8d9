package org.anddev.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for the 2D engine's touch controller: turns an Android MotionEvent into the engine's
 * TouchEvents, in surface pixels, and hands each to the callback.
 */
public interface ITouchController {
	public boolean onHandleMotionEvent(final MotionEvent pMotionEvent, final ITouchEventCallback pTouchEventCallback);

	public interface ITouchEventCallback {
		public boolean onTouchEvent(final TouchEvent pTouchEvent);
	}
}
