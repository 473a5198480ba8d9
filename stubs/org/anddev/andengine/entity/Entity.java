/*
 * Keeps each entity's transform, alpha, visibility, children and modifiers as plain state. An
 * update runs the modifiers and then the children unless told to skip them. Scene-to-local
 * conversion undoes the parent chain's transforms one level at a time.
 */
package org.anddev.andengine.entity;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Stand-in for the 2D engine's entity base. The transform of an entity is: scale about the scale
 * centre, then rotation about the rotation centre, then the move to its position in the parent.
 * Nothing is drawn; onManagedDraw only walks the visible tree.
 */
public class Entity implements IEntity {
	protected float mX;
	protected float mY;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private boolean mIgnoreUpdate;
	private boolean mChildrenIgnoreUpdate;
	private float mRotation;
	private float mRotationCenterX;
	private float mRotationCenterY;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mScaleCenterX;
	private float mScaleCenterY;
	private Object mUserData;
	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	/**
	 * The colour would tint what is drawn; only its alpha part is kept.
	 */
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
	}

	/**
	 * Only the alpha is kept and red, green and blue are dropped in this stub, unlike the engine,
	 * which stores all four for tinting.
	 */
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setAlpha(pAlpha);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	public void setChildrenIgnoreUpdate(final boolean pChildrenIgnoreUpdate) {
		mChildrenIgnoreUpdate = pChildrenIgnoreUpdate;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public float getScaleX() {
		return mScaleX;
	}

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public float getScaleCenterX() {
		return mScaleCenterX;
	}

	public float getScaleCenterY() {
		return mScaleCenterY;
	}

	public void setUserData(final Object pUserData) {
		mUserData = pUserData;
	}

	public Object getUserData() {
		return mUserData;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pParent) {
		mParent = pParent;
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChild(final int pIndex) {
		return mChildren.get(pIndex);
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	/**
	 * Inserts the child at pIndex; children are drawn in list order, so index 0 is drawn first.
	 */
	public void attachChild(final IEntity pEntity, final int pIndex) {
		mChildren.add(pIndex, pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (mChildren.remove(pEntity)) {
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	public void detachChildren() {
		for (final IEntity child : mChildren) {
			child.setParent(null);
		}
		mChildren.clear();
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] point = (mParent != null) ? mParent.convertSceneToLocalCoordinates(pX, pY) : new float[] { pX, pY };
		float x = point[0] - mX;
		float y = point[1] - mY;
		if (mRotation != 0) {
			final double angle = Math.toRadians(-mRotation);
			final float dx = x - mRotationCenterX;
			final float dy = y - mRotationCenterY;
			x = mRotationCenterX + (float) (dx * Math.cos(angle) - dy * Math.sin(angle));
			y = mRotationCenterY + (float) (dx * Math.sin(angle) + dy * Math.cos(angle));
		}
		x = mScaleCenterX + (x - mScaleCenterX) / mScaleX;
		y = mScaleCenterY + (y - mScaleCenterY) / mScaleY;
		point[0] = x;
		point[1] = y;
		return point;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Runs the modifiers, then updates the children. A modifier cleared by a listener during this
	 * pass is not run any more; one registered during it runs from the next pass.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (!mEntityModifiers.isEmpty()) {
			for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
				if (mEntityModifiers.contains(modifier)) {
					modifier.onUpdate(pSecondsElapsed, this);
					if (modifier.isFinished()) {
						mEntityModifiers.remove(modifier);
					}
				}
			}
		}
		if (!mChildrenIgnoreUpdate) {
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void onDraw(final GL10 pGL, final Camera pCamera) {
		if (mVisible) {
			onManagedDraw(pGL, pCamera);
		}
	}

	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		for (int i = 0; i < mChildren.size(); i++) {
			mChildren.get(i).onDraw(pGL, pCamera);
		}
	}
}
