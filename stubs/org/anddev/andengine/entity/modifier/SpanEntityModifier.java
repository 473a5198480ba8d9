package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Stand-in base for the 2D engine's modifiers that move one value from a start to an end, along
 * an easing curve (straight when none is given).
 */
public abstract class SpanEntityModifier extends EntityModifier {
	protected final float mFrom;
	protected final float mTo;
	protected final IEaseFunction mEaseFunction;

	protected SpanEntityModifier(final float pDuration, final float pFrom, final float pTo, final IEaseFunction pEaseFunction) {
		super(pDuration);
		mFrom = pFrom;
		mTo = pTo;
		mEaseFunction = pEaseFunction;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage) {
		final float part = (mEaseFunction != null) ? mEaseFunction.getPercentage(pPercentage) : pPercentage;
		setValue(pItem, mFrom + (mTo - mFrom) * part);
	}

	protected abstract void setValue(final IEntity pItem, final float pValue);
}
