package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Stand-in for the 2D engine's entity: a node of the scene tree with a position relative to its
 * parent, alpha, visibility, scale, rotation, children and modifiers.
 */
public interface IEntity {
	public float getX();

	public float getY();

	public void setPosition(final float pX, final float pY);

	public float getAlpha();

	public void setAlpha(final float pAlpha);

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	public void setScale(final float pScale);

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY);

	public void setRotation(final float pRotation);

	public IEntity getParent();

	public void setParent(final IEntity pParent);

	public int getChildCount();

	public IEntity getChild(final int pIndex);

	public void attachChild(final IEntity pEntity);

	public boolean detachChild(final IEntity pEntity);

	public void registerEntityModifier(final IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	/**
	 * Turns scene coordinates into this entity's own, unscaled and unrotated, coordinates.
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

	public void onUpdate(final float pSecondsElapsed);

	public void onDraw(final GL10 pGL, final Camera pCamera);
}
