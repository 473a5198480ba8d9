/*
 * Base for modal dialogs drawn as a paper sheet over a black backdrop held at alpha 0.5 once
 * shown, centered in the camera. The sheet is a header sprite, a stretchable body and a footer
 * sprite that reuses the header texture. Subclasses set heightMove, and optionally heightStatic,
 * to their content height before load(). setPaperHeight turns these into the body height, capping
 * it at heightMax by shrinking the scrolling part. load() then builds the scroll area, paper and
 * button touch areas. onBack slides the paper out on the update thread before clearing the
 * parent's child scene and destroying this one.
 */
package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.ScrollableRectangle;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseSineIn;
import org.anddev.andengine.util.modifier.ease.EaseSineOut;

public abstract class DialogScene extends BaseScene {
	/**
	 * Must be set before any dialog is constructed, since the constructor uses it as the dialog
	 * width.
	 */
	public static int DIALOG_WIDTH;

	/**
	 * When false, the paper appears centered and the backdrop at 0.5 at once, and
	 * showAnimationEnter does nothing.
	 */
	protected boolean isShowAnimationStart = true;

	protected ArrayList<ITexture> textures = new ArrayList<ITexture>();
	protected ArrayList<Button> buttons = new ArrayList<Button>();
	protected Rectangle paper;
	protected Sprite paperHeader;
	protected Sprite paperFooter;
	protected Sprite paperBase;
	private Rectangle bg;

	protected ScrollableRectangle scrollRect;

	// change height of the paper
	protected int heightStatic;
	/**
	 * Height of the scrolling content; setPaperHeight may reduce it to fit heightMax.
	 */
	protected int heightMove;
	/**
	 * Holds the first nonzero heightMove seen, so updateSize can restore the uncapped height.
	 */
	protected int heightMoveDefault;
	protected int heightPaper;
	protected int heightMax;
	/**
	 * Set to cameraSizeExt / 30; for example, 900 gives 30.
	 */
	protected int border;

	public DialogScene(BaseScene parent) {
		super(parent, 0, 0, DIALOG_WIDTH, parent.context.cameraHeight);

		// Centers horizontally; for example, camera width 1280 and dialog width 800 give x 240.
		x = (context.cameraWidth - width) / 2;

		heightMax = getHeightMax(width, height);
		border = cameraSizeExt / 30;
	}

	public void setShowAnimationStart(boolean value) {
		isShowAnimationStart = value;
	}

	/**
	 * When centered, the shape is centered horizontally and keeps its y. This needs scrollRect, so call
	 * it only after load().
	 */
	public void attachMoveable(RectangularShape s, boolean centered) {
		if (centered)
			s.setPosition((width - s.getWidth()) / 2, s.getY());

		scrollRect.attachChild(s);
	}

	public void attachMoveable(RectangularShape s) {
		attachMoveable(s, true);
	}

	public void clearMoveable() {
		if (scrollRect != null)
			scrollRect.clear();
	}

	public void attachStatic(RectangularShape s) {
		// Static shapes go below header and border, and also below the scroll area plus a border
		// when heightMove is positive. For example, header 40, border 10 and heightMove 200 give y
		// 260.
		int yPos = border + loader.texDialogHeader.getHeight(); // frames and border

		if (heightMove > 0)
			yPos += heightMove + border; // add moving scene

		s.setPosition((width - s.getWidth()) / 2, yPos);

		paper.attachChild(s);
	}

	@Override
	public void updateSize(int x, int y, int width, int height) {
		// Before load() scrollRect is null and resizing is ignored. After load the given arguments
		// are ignored and the dialog is recentered with its own width at full camera height.
		if (scrollRect != null) { // only for loaded scene
			super.updateSize((context.cameraWidth - this.width) / 2, 0, this.width, context.cameraHeight);

			heightMax = getHeightMax(this.width, this.height);
			// Restores the uncapped height because the new heightMax may allow more than the old
			// cap did.
			heightMove = heightMoveDefault;

			updateHeight();

			bg.setSize(context.cameraWidth, context.cameraHeight);

			// Snaps paper and backdrop to their shown state, since running modifiers were built
			// for the old height.
			stopAnimation();
		}
	}

	@Override
	public void onDestroySafely() {
		for (Button b : buttons)
			b.onDestroy();
		buttons.clear();

		scrollRect.onDestroy();

		Unloader.unload(bg);
		Unloader.unload(paper);
		Unloader.unload(paperBase, false);
		Unloader.unload(paperFooter, false);
		Unloader.unload(paperHeader, false);

		super.onDestroySafely();
	}

	@Override
	public void load() {
		// Must run first so heightMove is already capped when the scroll area takes its height.
		setPaperHeight();

		scrollRect = new ScrollableRectangle(context, parent, 0, border + loader.texDialogHeader.getHeight(), width,
				heightMove);
		// The scroll area only receives touches when there is moving content.
		if (heightMove != 0)
			registerTouchArea(scrollRect);

		// loadPaperSprite creates paper, so scrollRect can only be attached after it.
		loadPaperSprite();
		paper.attachChild(scrollRect);

		registerButtons();
	}

	/**
	 * Resizes in dependency order: body texture, base sprite, footer below the base, paper to the
	 * footer's bottom, then vertical recentering.
	 */
	public void updateHeight() {
		setPaperHeight();

		scrollRect.setSize(0, border + loader.texDialogHeader.getHeight(), width, heightMove);
		loader.texDialogPaper.setHeight(heightPaper);
		paperBase.setSize(paperBase.getWidth(), loader.texDialogPaper.getHeight());
		paperFooter.setPosition(paperFooter.getX(), paperBase.getY() + paperBase.getHeight());
		paper.setSize(paper.getWidth(), paperFooter.getY() + paperFooter.getHeight());
		paper.setPosition(x, (height - paper.getHeight()) / 2);
	}

	/**
	 * For example, border 10, heightMove 300 and heightStatic 50 give 10 + 310 + 60 = 380. With
	 * heightMax 350, heightMove drops by 30 to 270 and heightPaper becomes 350.
	 */
	private void setPaperHeight() {
		if (heightMoveDefault == 0)
			heightMoveDefault = heightMove;

		// set height for generate texture
		heightPaper = border; // top border;
		if (heightMove > 0)
			heightPaper += heightMove + border;
		if (heightStatic > 0)
			heightPaper += heightStatic + border;

		if (heightPaper > heightMax) {
			heightMove -= heightPaper - heightMax;
			heightPaper = heightMax;
		}
	}

	public void registerButtons() {
		for (Button b : buttons)
			registerTouchArea(b);
	}

	public void onBackWithoutAnim() {
		// Both close paths run on the engine update thread, where scene graph changes happen
		// between frames.
		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (parent != null)
					parent.clearChildScene();

				onDestroy();
			}
		});
	}

	public void onBack() {
		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				// Clearing and destroying wait until the exit slide finishes.
				showAnimationExit(new IModifier.IModifierListener<IEntity>() {

					@Override
					public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
						if (parent != null)
							parent.clearChildScene();

						onDestroy();
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
					}
				});
			}
		});
	}

	/**
	 * Math.min with 1.5 gives a double that is truncated. For example, width 600 and camera 1000
	 * give min(900, 900) = 900; camera 800 gives 720.
	 */
	public static int getHeightMax(int dialogWidth, int cameraHeight) {
		return (int) Math.min(dialogWidth * 1.5, cameraHeight - (cameraHeight / 10));
	}

	public void showAnimationEnter() {
		if (isShowAnimationStart) {
			paper.registerEntityModifier(getEnterModifier());
			// Despite its name, getFadeOutModifier raises the backdrop alpha from 0 to 0.5.
			bg.registerEntityModifier(getFadeOutModifier());
		}
	}

	public void showAnimationExit(IModifier.IModifierListener<IEntity> listener) {
		paper.registerEntityModifier(getExitModifier(listener));
		bg.registerEntityModifier(getFadeInModifier());
	}

	public void stopAnimation() {
		paper.clearEntityModifiers();
		paper.setPosition(paper.getX(), (height - paper.getHeight()) / 2);
		bg.clearEntityModifiers();
		bg.setAlpha(0.5f);
	}

	private void loadPaperSprite() {
		// Black at alpha 0 across the full camera width; the enter animation or the no-animation
		// branch brings it to 0.5.
		bg = new Rectangle(0, 0, context.cameraWidth, height);
		bg.setColor(0, 0, 0, 0);
		attachChild(bg);

		paperHeader = new Sprite((width - loader.texDialogHeader.getWidth()) / 2, 0, loader.texDialogHeader);

		loader.texDialogPaper.setHeight(heightPaper);
		paperBase = new Sprite((width - loader.texDialogPaper.getWidth()) / 2, paperHeader.getHeight(),
				loader.texDialogPaper);

		paperFooter = new Sprite((width - loader.texDialogHeader.getWidth()) / 2, paperBase.getY()
				+ paperBase.getHeight(), loader.texDialogHeader);

		// The paper starts at y = height, just below the visible area, so the enter slide moves it
		// up to center.
		paper = new Rectangle(x, height, width, paperHeader.getHeight() + paperBase.getHeight() + paperFooter.getHeight());

		paper.setColor(0, 0, 0, 0);
		attachChild(paper);

		paper.attachChild(paperHeader);
		paper.attachChild(paperBase);
		paper.attachChild(paperFooter);

		if (!isShowAnimationStart) {
			paper.setPosition(paper.getX(), (height - paper.getHeight()) / 2);
			bg.setAlpha(0.5f);
		}
	}

	protected IEntityModifier getEnterModifier() {
		// Slides from the bottom edge to vertical center in 0.3 seconds.
		return new MoveYModifier(0.3f, height, (height - paper.getHeight()) / 2,
				EaseSineOut.getInstance());
	}

	protected IEntityModifier getExitModifier(IModifier.IModifierListener<IEntity> listener) {
		// Slides from the current y down past the bottom in 0.2 seconds; the listener reports
		// completion to onBack.
		MoveYModifier move = new MoveYModifier(0.2f, paper.getY(), height, EaseSineIn.getInstance());
		move.addModifierListener(listener);

		return move;
	}

	protected IEntityModifier getFadeOutModifier() {
		return new AlphaModifier(0.2f, 0, 0.5f);
	}

	protected IEntityModifier getFadeInModifier() {
		return new AlphaModifier(0.2f, 0.5f, 0);
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// Children are drawn with the camera's scene projection on an identity modelview, which is
		// pushed and popped so the caller's matrix survives.
		if (context != null && context.camera != null) {
			pGL.glMatrixMode(GL10.GL_PROJECTION);
			context.camera.onApplyCameraSceneMatrix(pGL);
			pGL.glMatrixMode(GL10.GL_MODELVIEW);
			pGL.glPushMatrix();
			pGL.glLoadIdentity();

			super.onManagedDraw(pGL, pCamera);

			pGL.glPopMatrix();
			pGL.glMatrixMode(GL10.GL_PROJECTION);
		}

		// Runs every frame, even when no camera is available.
		checkAnimationEnter();
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		if (context != null && context.camera != null) {
			// Touches are converted into camera-scene coordinates to match how the dialog is
			// drawn, and the event is then reported as handled.
			context.camera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
			super.onSceneTouchEvent(pSceneTouchEvent);
			return true;
		}

		return false;
	}
}
