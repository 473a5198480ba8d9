package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for the 2D engine's scale change about a given point, relative to the entity's own
 * origin.
 */
public class ScaleAtModifier extends ScaleModifier {
	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY) {
		super(pDuration, pFromScale, pToScale);
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void setValue(final IEntity pItem, final float pValue) {
		pItem.setScaleCenter(mScaleCenterX, mScaleCenterY);
		super.setValue(pItem, pValue);
	}

	@Override
	public ScaleAtModifier deepCopy() {
		return new ScaleAtModifier(mDuration, mFrom, mTo, mScaleCenterX, mScaleCenterY);
	}
}
