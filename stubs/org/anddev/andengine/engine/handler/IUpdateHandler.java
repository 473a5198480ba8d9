package org.anddev.andengine.engine.handler;

/**
 * Stand-in for the 2D engine's update handler: called once per frame with the time since the last.
 */
public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);
}
