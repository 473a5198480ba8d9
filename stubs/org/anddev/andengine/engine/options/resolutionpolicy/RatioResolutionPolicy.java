package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for the 2D engine's ratio policy: the render surface is the largest area of the given
 * ratio that fits the view, centred in it.
 */
public class RatioResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	/**
	 * Returns {left, top, width, height} of the surface in a view of the given size.
	 */
	public float[] getSurface(final int pViewWidth, final int pViewHeight) {
		float width = pViewWidth;
		float height = pViewWidth / mRatio;
		if (height > pViewHeight) {
			height = pViewHeight;
			width = pViewHeight * mRatio;
		}
		return new float[] { (pViewWidth - width) / 2, (pViewHeight - height) / 2, width, height };
	}
}
