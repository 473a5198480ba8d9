package org.anddev.andengine.engine.options;

/**
 * Stand-in for the 2D engine's wake lock choice: the screen is kept on.
 */
public enum WakeLockOptions {
	SCREEN_ON
}
