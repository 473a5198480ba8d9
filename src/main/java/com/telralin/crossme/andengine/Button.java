/*
 * Draws a pressable button as a transparent rectangle whose inner rectangle carries a border built
 * from one corner and one frame texture, plus any sprites, shapes and text attached through it.
 * Touches on the outer rectangle shrink the inner rectangle to 0.9 while held and restore it on
 * release or cancel. The click listener fires only when the finger lifts inside the bounds. A
 * checked button stays shrunk after release. Weak children animate with the inner rectangle but
 * are neither attached nor unloaded by it.
 */
package com.telralin.crossme.andengine;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.batch.SpriteGroup;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Button extends Rectangle {
	public interface OnClickListener {
		public abstract void onClick(Button btn);
	};

	/**
	 * True while the inner rectangle is shown shrunk; both private state methods set it, and touch
	 * handling tests it so repeated move events do not restart the press animation.
	 */
	public boolean isButtonPressed = false;

	private Sprite ctl, ctr, cbr, cbl;
	private Sprite ft, fb, fl, fr;
	private Text text;
	private Rectangle button;
	private SpriteGroup cornersGroup, framesGroup;
	/**
	 * Sprites and shapes passed to attachChild are recorded here so onDestroy can release their
	 * buffers; text from setText also goes into shapes.
	 */
	private ArrayList<BaseSprite> sprites = new ArrayList<BaseSprite>();
	/**
	 * Sprites that live outside this button but shrink and grow with it; onDestroy only forgets
	 * them and never unloads them.
	 */
	private ArrayList<BaseSprite> childrenWeak = new ArrayList<BaseSprite>();
	private ArrayList<RectangularShape> shapes = new ArrayList<RectangularShape>();
	
	private OnClickListener onClickListener;
	private boolean isEnabled = true; // Clickable
	private boolean isChecked;
	/**
	 * Base scale from setScale that the press animations multiply, so a scale of 2 animates
	 * between 2.0 and 1.8.
	 */
	private float scale = 1;

	public Button(float pX, float pY, float pWidth, float pHeight, Loader loader) {
		super(pX, pY, pWidth, pHeight);
		// The outer rectangle is fully transparent and only receives touches; everything visible
		// hangs off the inner rectangle so it can be scaled without changing the touch area.
		setColor(0, 0, 0, 0);
				
		button = new Rectangle(0, 0, pWidth, pHeight); 
		button.setColor(0, 0, 0, 0);
		super.attachChild(button);


		TextureRegion corner = loader.texButtonCorner;
		cornersGroup = new SpriteGroup(loader.atlasButtonCorner, 4);
		// Each corner gets its own copy of the region, rotated about its own top-left by 0, 90,
		// 180 or -90 degrees so one image serves all four corners.
		ctl = new Sprite(0, 0, corner.deepCopy());
		cornersGroup.attachChild(ctl);
		ctr = new Sprite(pWidth, 0, corner.deepCopy());
		ctr.setRotationCenter(0, 0);
		ctr.setRotation(90);
		cornersGroup.attachChild(ctr);
		cbr = new Sprite(pWidth, pHeight, corner.deepCopy());
		cbr.setRotationCenter(0, 0);
		cbr.setRotation(180);
		cornersGroup.attachChild(cbr);
		cbl = new Sprite(0, pHeight, corner.deepCopy());
		cbl.setRotationCenter(0, 0);
		cbl.setRotation(-90);
		cornersGroup.attachChild(cbl);
		button.attachChild(cornersGroup);		

		framesGroup = new SpriteGroup(loader.atlasButtonFrame, 4);
		// Top and bottom edges fill the width left between the corners: with pWidth 200 and a
		// 20-pixel corner the frame is 160 wide, the top starts at x 20, and the bottom, rotated
		// 180 about its origin, starts at x 180 and runs back left.
		TextureRegion frame = loader.texButtonFrame.deepCopy();
		frame.setWidth((int)(pWidth - corner.getWidth() * 2));
		ft = new Sprite(corner.getWidth(), 0, frame);
		framesGroup.attachChild(ft);
		fb = new Sprite(corner.getWidth() + frame.getWidth(), pHeight, frame.deepCopy());
		fb.setRotationCenter(0, 0);
		fb.setRotation(180);
		framesGroup.attachChild(fb);
		
		frame = loader.texButtonFrame.deepCopy();
		// The side edges use the height between corners; the left one is anchored at its lower end
		// and rotated -90 so it runs upward.
		frame.setWidth((int)(pHeight - corner.getHeight() * 2));
		fl = new Sprite(0, corner.getHeight() + frame.getWidth(), frame);
		fl.setRotationCenter(0, 0);
		fl.setRotation(-90);
		framesGroup.attachChild(fl);
		fr = new Sprite(pWidth, corner.getHeight(), frame.deepCopy());
		fr.setRotationCenter(0, 0);
		fr.setRotation(90);
		framesGroup.attachChild(fr);
		button.attachChild(framesGroup);
	}
	
	public void setEnabled(boolean value) {
		isEnabled = value;
	}

	public void addChildWeak(BaseSprite sprite) {
		childrenWeak.add(sprite);
	}
	
	public void setChecked(boolean value) {
		isChecked = value;
		// Checking shows the pressed look and unchecking restores it, always restarting the
		// animation; while checked, release and cancel leave the button shrunk.
		if(isChecked)
			this.setPressed();
		else 
			this.setNormal();
	}	
	
	/**
	 * Sprites added here go under the inner rectangle, so they scale with presses, and are tracked
	 * for unloading.
	 */
	public void attachChild(BaseSprite sprite) {
		button.attachChild(sprite);
		sprites.add(sprite);
	}
	
	public void attachChild(RectangularShape shape) {
		button.attachChild(shape);
		shapes.add(shape);
	}
	
	/**
	 * Frees the buffers of tracked sprites and shapes, then the frame and corner sprites, and
	 * detaches children before each rectangle's own vertex buffer is unloaded.
	 */
	public void onDestroy() {
		for(BaseSprite sprite : sprites) {
			Unloader.unload(sprite);
			
			BufferObjectManager.getActiveInstance().unloadBufferObject(sprite
					.getVertexBuffer());
			BufferObjectManager.getActiveInstance().unloadBufferObject(sprite
					.getTextureRegion().getTextureBuffer());		
		}
		sprites.clear();

		for(RectangularShape shape : shapes) {
			BufferObjectManager.getActiveInstance().unloadBufferObject(shape
					.getVertexBuffer());
		}
		shapes.clear();
		
		for (int i = 0; i < framesGroup.getChildCount(); i++) {
			Sprite spr = (Sprite) framesGroup.getChild(i);
			Unloader.unload(spr, false);
		}
		for(int i = 0; i < cornersGroup.getChildCount(); i++) {
			Sprite spr = (Sprite) cornersGroup.getChild(i);
			Unloader.unload(spr, false);
		}
		button.detachChildren();
		childrenWeak.clear();

		BufferObjectManager.getActiveInstance().unloadBufferObject(
				button.getVertexBuffer());
		this.detachChildren();
		BufferObjectManager.getActiveInstance().unloadBufferObject(
				this.getVertexBuffer());
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Animates only when the pressed state actually changes.
	 */
	public void setPressed(boolean value) {
		if(value) {
			if(!isButtonPressed) {
				isButtonPressed = true;
				setPressed();
			}
		} else {
			if(isButtonPressed) {
				isButtonPressed = false;
				setNormal();
			}
		}		
	}

	public void setText(Font font, String str) {
		setText(font, str, getWidth());
	}
	
	/**
	 * Any earlier text is removed from tracking and its buffer unloaded before the new one is
	 * made. The new text gets seven eighths of width (160 gives 140), is centred in the button and
	 * is shifted 2 pixels left.
	 */
	public void setText(Font font, String str, float width) {
		if(text != null) {
			shapes.remove(text);

			BufferObjectManager.getActiveInstance().unloadBufferObject(
					text.getVertexBuffer());			
			text.detachSelf();
		}
		
		this.text = new CenteredText(0, 0, width - width / 8, font, str);
		text.setPosition((getWidth() - text.getWidth()) / 2 - 2, (getHeight() - text.getHeight()) / 2);
		// The static type Text selects the RectangularShape overload, so the text lands in shapes
		// and scales with presses.
		attachChild(text);
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
		button.setScale(this.scale);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The base handler runs even when disabled; a disabled button then returns false, so the
		// touch is not consumed and no state changes.
		super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

		if(!isEnabled)
			return false;
		
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
		// Moves arrive repeatedly; the flag check keeps them from restarting the press animation.
		case TouchEvent.ACTION_MOVE:
			if(!isButtonPressed)
				setPressed();
			break;
		case TouchEvent.ACTION_UP:
			if(isButtonPressed && !isChecked) 
				setNormal();

			// The click fires only when the lift point lies strictly inside the local bounds, so a
			// finger dragged off to x = -5 releases without a click; a null listener is skipped.
			if (0 < pTouchAreaLocalX && 0 < pTouchAreaLocalY
					&& getWidth() > pTouchAreaLocalX
					&& getHeight() > pTouchAreaLocalY) {
					if (onClickListener != null)
						onClickListener.onClick(this);
			}
			break;
		case TouchEvent.ACTION_CANCEL:
			if(isButtonPressed && !isChecked)
				setNormal();
			break;
		}
		// Every touch on an enabled button is consumed.
		return true;
	}

	private void setNormal() {
		isButtonPressed = false;
		// Clearing first stops a running animation so two scale modifiers never act on the
		// rectangle at once.
		button.clearEntityModifiers();
		button.registerEntityModifier(getNormalModifier());
		for(BaseSprite sprite : childrenWeak) {
			sprite.clearEntityModifiers();
			sprite.registerEntityModifier(getChildWeakNormalModifier(sprite));
		}
	}

	private void setPressed() {
		isButtonPressed = true;
		button.clearEntityModifiers();
		button.registerEntityModifier(getPressedModifier());
		for(BaseSprite sprite : childrenWeak) {
			sprite.clearEntityModifiers();						
			sprite.registerEntityModifier(getChildWeakPressedModifier(sprite));
		}
	}

	/**
	 * Release grows back from 0.9 to 1.0 of the base scale in 0.05 s, twice as fast as the 0.1 s
	 * press.
	 */
	private ScaleModifier getNormalModifier() {
		return new ScaleModifier(0.05f,
				0.9f * scale, 1.0f * scale);
	}

	private ScaleModifier getPressedModifier() {
		return new ScaleModifier(0.1f,
				1.0f * scale, 0.9f * scale);
	}

	private ScaleModifier getChildWeakNormalModifier(BaseSprite sprite) {
		// Weak children scale about the button's scale centre expressed relative to the child: a
		// button at x 100 with centre 50 and a sprite at x 120 give 30, so the child shrinks
		// toward the button's middle. Both must share one coordinate space.
		return new ScaleAtModifier(0.05f,
				0.9f * scale, 1.0f * scale, this.getX()
						+ this.getScaleCenterX() - sprite.getX(),
						this.getY() + this.getScaleCenterY() - sprite.getY());
	}

	private ScaleModifier getChildWeakPressedModifier(BaseSprite sprite) {
		return new ScaleAtModifier(0.1f,
				1.0f * scale, 0.9f * scale, this.getX()
						+ this.getScaleCenterX() - sprite.getX(), 
						this.getY() + this.getScaleCenterY()	- sprite.getY());
	}
}
