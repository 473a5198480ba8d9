package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for the 2D engine's easing curve: maps the elapsed part of a modifier (0 to 1) to the
 * part of the change applied.
 */
public interface IEaseFunction {
	public float getPercentage(final float pPercentage);
}
