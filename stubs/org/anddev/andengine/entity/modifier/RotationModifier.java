/*
 * Sets the entity's rotation linearly from start to end value.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for the 2D engine's rotation, in degrees.
 */
public class RotationModifier extends SpanEntityModifier {
	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, pFromRotation, pToRotation, null);
	}

	@Override
	protected void setValue(final IEntity pItem, final float pValue) {
		pItem.setRotation(pValue);
	}

	@Override
	public RotationModifier deepCopy() {
		return new RotationModifier(mDuration, mFrom, mTo);
	}
}
