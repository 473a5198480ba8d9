package org.anddev.andengine.engine.handler.timer;

/**
 * Stand-in for the 2D engine's timer callback.
 */
public interface ITimerCallback {
	public void onTimePassed(final TimerHandler pTimerHandler);
}
