package org.anddev.andengine.entity.modifier;

/**
 * Stand-in for the 2D engine's pause: it only lets its duration pass.
 */
public class DelayModifier extends EntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration);
	}

	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(mDuration);
	}
}
