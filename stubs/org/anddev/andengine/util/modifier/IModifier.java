package org.anddev.andengine.util.modifier;

/**
 * Stand-in for the 2D engine's modifier: a change of an item over time, advanced by the update
 * loop, with listeners for its start and end.
 */
public interface IModifier<T> {
	public void addModifierListener(final IModifierListener<T> pModifierListener);

	public boolean isFinished();

	/**
	 * Advances the modifier and returns the part of pSecondsElapsed it used.
	 */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public void reset();

	public interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
