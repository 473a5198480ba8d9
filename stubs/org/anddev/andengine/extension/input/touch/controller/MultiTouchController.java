package org.anddev.andengine.extension.input.touch.controller;

import android.view.MotionEvent;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;

/**
 * Stand-in for the 2D engine's multi-touch controller: each pointer gives its own events with its
 * Android pointer id. A pointer going down or up gives a down or up for that pointer only; a move
 * or cancel gives one event per pointer.
 */
public class MultiTouchController implements ITouchController {
	@Override
	public boolean onHandleMotionEvent(final MotionEvent pMotionEvent, final ITouchEventCallback pTouchEventCallback) {
		switch (pMotionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			return onHandlePointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN, pTouchEventCallback);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			return onHandlePointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP, pTouchEventCallback);
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			final int action = (pMotionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) ? TouchEvent.ACTION_MOVE : TouchEvent.ACTION_CANCEL;
			boolean handled = false;
			for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
				handled |= onHandlePointer(pMotionEvent, i, action, pTouchEventCallback);
			}
			return handled;
		default:
			return false;
		}
	}

	private static boolean onHandlePointer(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction, final ITouchEventCallback pTouchEventCallback) {
		return pTouchEventCallback.onTouchEvent(TouchEvent.obtain(pMotionEvent.getX(pPointerIndex), pMotionEvent.getY(pPointerIndex), pAction, pMotionEvent.getPointerId(pPointerIndex), pMotionEvent));
	}
}
