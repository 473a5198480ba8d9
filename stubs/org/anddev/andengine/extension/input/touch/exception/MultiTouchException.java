package org.anddev.andengine.extension.input.touch.exception;

/**
 * Stand-in for the 2D engine's 'no multi-touch here' error. The platform this runs on always
 * tracks several pointers, so nothing throws it.
 */
public class MultiTouchException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
