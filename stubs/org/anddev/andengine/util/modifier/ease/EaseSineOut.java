package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for the 2D engine's sine ease-out: starts fast, ends slowly.
 */
public class EaseSineOut implements IEaseFunction {
	private static EaseSineOut INSTANCE;

	private EaseSineOut() {
	}

	public static EaseSineOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseSineOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pPercentage) {
		return (float) Math.sin(pPercentage * Math.PI / 2);
	}
}
