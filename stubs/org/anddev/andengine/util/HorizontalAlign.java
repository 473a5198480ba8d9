package org.anddev.andengine.util;

/**
 * Stand-in for the 2D engine's text alignment.
 */
public enum HorizontalAlign {
	LEFT,
	CENTER
}
