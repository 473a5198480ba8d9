/*
 * Adds a guided-tutorial layer on top of a game scene. A paper panel hanging from the top shows
 * wrapped hint text, and a bottom panel holds Prev and Next buttons that call the showHintPrev and
 * showHintNext hooks. Two arrows and a ring sprite are attached to the scene, hidden, for pointing
 * at the board. load must run first: it loads the arrow texture before building the sprites, fits
 * the zoom to where the bottom panel sits, and only then shows a hint. Saving, completion and menu
 * handling are empty, and onDestroySafely detaches the HUD pieces before unloading them and
 * running the base teardown.
 */
package com.telralin.crossme.scenes.game;

import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.MenuScene;
import com.telralin.crossme.utils.Const;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public abstract class TutorialScene extends GameScene {
	protected Sprite paperTop, paperBottom, ring;
	protected Sprite arrow, arrow2;
	protected Sprite paperHeader, paperFooter;
	protected ChangeableText hintText;
	protected Button buttonNext, buttonPrev;
	/**
	 * Index of the current hint step; -1 is the start value, and resetCrossword restores it.
	 */
	protected int hint = -1;
	private BitmapTextureAtlas atlasTutorial;
	private TextureRegion texArrow;
	/**
	 * Gap in pixels around the panels and buttons, one twentieth of cameraSizeExt, set in load
	 * before any sprite is placed.
	 */
	private int border;
	
	public TutorialScene(BaseScene parentScene, int id) {
		super(parentScene, id);
		isTutorial = true;
	}
	
	@Override
	public void onBack() {
		// Back goes to an open child scene first. Otherwise the tutorial is replaced by the menu
		// in a horizontally centered region min(width, height) wide, e.g. 1280x720 gives a
		// 720-wide menu at x = 280.
		if(hasChildScene()) {
			getChildScene().onBack();	
		} else {
			if(parent != null) {
				int w = Math.min(width, height);
				parent.changeScene(
						new MenuScene(parent,
								(width - w) / 2, 0,
								w, height, MenuScene.MODE_MENU, 0));
			}
		}
	}
	
	@Override
	public void load() {
		super.load();

		sprites.setHudVisible(false, true);
		
		border = cameraSizeExt / 20;

		// Textures must load before sprites, because both arrow sprites are built from texArrow.
		loadTextures();
		loadSprites();
		
		// The zoom lets the board fill the height left after taking the bottom panel's distance
		// from the bottom edge off both top and bottom. It is then divided by 1.1, and a value
		// above 1 loses half its excess over 1. With height 800, panel at 700 and sceneHeight 400:
		// (800-200)/400 = 1.5, /1.1 = 1.364, minus 0.182 gives about 1.18.
		float distanceY = height - paperBottom.getY();
		zoomMin = (height - (distanceY * 2)) / sceneHeight;
		zoomMin /= 1.1f;
		if(zoomMin > 1f) {
			zoomMin -= (zoomMin - 1f) / 2f;
		}
		zoomFactor = zoomMin;
		context.camera.setZoomBounds(zoomMin, zoomMax);
		camera.setZoomFactor(zoomFactor);
		
		// The board may scroll 64 pixels past its left, right and top edges but not past its
		// bottom.
		int offsetSize = 64;
		int leftX = -offsetSize;
		int rightX = widthField + offsetSize;
		int topY = -offsetSize;
		int bottomY = heightField;
		
		camera.setBounds(leftX, rightX, topY, bottomY);
		camera.setBoundsEnabled(true);
		
		float centerX = camera.determineBoundedXByOne();
		float centerY = camera.determineBoundedYByOne();
		camera.setCenter(centerX, centerY);
		
		// The first hint step is triggered only after the panels, zoom and camera are set up.
		showHintNext();
	}
	
	@Override
	public void onMenu() {
		
	}
	
	@Override
	public void updateSize(int x, int y, int w, int h) {
		super.updateSize(x, y, w, h);

		// top paper
		paperTop.setPosition((w - paperTop.getWidth()) / 2, paperTop.getY());
		
		// bottom paper
		int bh = getButtonSizes()[1];
		// The bottom panel's top edge sits one button height plus one and a half borders above the
		// bottom, e.g. border 10 and button height 40 put it at h - 55 (border / 2 is integer
		// division).
		paperBottom.setPosition((w - paperBottom.getWidth()) / 2, h - (border + bh + (border / 2)));
		
		float distanceY = h - paperBottom.getY();
		// Same derivation as in load.
		zoomMin = (h - (distanceY * 2)) / sceneHeight;		
		zoomMin /= 1.1f;
		if(zoomMin > 1f) {
			zoomMin -= (zoomMin - 1f) / 2f;
		}
		zoomFactor = zoomMin;
		context.camera.setZoomBounds(zoomMin, zoomMax);
		camera.setZoomFactor(zoomFactor);
		
		// After the zoom changes, the camera is recentered on the bounded position the camera
		// reports.
		float centerX = camera.determineBoundedXByOne();
		float centerY = camera.determineBoundedYByOne();
		camera.setCenter(centerX, centerY);
	}

	@Override
	public void onDestroySafely() {
		// HUD pieces are detached before they are unloaded, and the base teardown runs last, after
		// the atlas holding texArrow is released.
		cleanHud();
		Unloader.unload(arrow);
		Unloader.unload(arrow2);
		Unloader.unload(ring);
		buttonNext.onDestroy();
		buttonPrev.onDestroy();
		Unloader.unload(paperTop);
		Unloader.unload(paperBottom);
		Unloader.unload(paperHeader, false);
		Unloader.unload(paperFooter, false);
		Unloader.unload(hintText);
		Unloader.unload(texArrow);
		Unloader.unload(atlasTutorial);
		super.onDestroySafely();
	}
	
	@Override
	protected void onReady() {
		onLoad();
	}
	
	@Override
	protected void completeCrossword() {
		
	}
	
	@Override
	public void saveCrossword() {
	
	}

	@Override
	public void resetCrossword() {
		Box box;
		// Every box is put into state 2; then the Next label, which setNextText may have changed,
		// is restored and the hints restart from -1.
		int num = sprites.boxes.getChildCount();
		for(int i = 0; i < num; ++i) {
			box = (Box) sprites.boxes.getChild(i);
			box.setState(2);
		}
		onReset();
		buttonNext.setText(fonts.getSmall(), getString(R.string.next));
		hint = -1;
		showHintNext();
	}
	
	@Override
	public boolean onVolumeUp() {
		// Volume keys are not acted on here; both handlers return false.
		return false;
	}

	@Override
	public boolean onVolumeDown() {
		return false;
	}

	protected void showHintNext() {
		
	}
	
	protected void showHintPrev() {
		
	}
	
	protected void setRingPosition(float x, float y) {
		// Converts a center point into the sprite's top-left corner.
		ring.setPosition(x - ring.getWidth() / 2, y - ring.getHeight() / 2);
	}
	
	protected void setHintText(String s) {
		// Text is wrapped to seven eighths of the panel width, centered horizontally and placed
		// one border above the panel's bottom edge. The panel is then raised so only the text plus
		// 1.5 borders shows: panel height 400, text height 60 and border 10 give text y 330 and
		// panel y -325, leaving 75 pixels visible.
		hintText.setText(Utils.setTextWidth(
					 s, 
					 fonts.getSmall(), 
					 (int) (paperTop.getWidth() - (paperTop.getWidth() / 8f)))
				 );
		float offsetX = (paperTop.getWidth() - hintText.getWidth()) / 2;
		float offsetY = paperTop.getHeight() - hintText.getHeight() - border;
		hintText.setPosition(offsetX, offsetY);
		paperTop.setPosition(paperTop.getX(), (hintText.getHeight() + (border * 1.5f)) - paperTop.getHeight());
	}
	
	protected void setNextText(final String text) {
		// The label change is queued on the engine's update thread instead of being applied on the
		// caller's thread.
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				buttonNext.setText(fonts.getSmall(), text);
			}
		});
	}
	
	private void loadTextures() {
		// The atlas is sized from the arrow image's dimensions passed through Utils.getPowerOfTwo.
		// The region is placed at its origin before the atlas is handed to the texture manager.
		int sizes[] = BitmapLoader.getBitmapSize(context, "tutorial_arrow.png");
		int width = Utils.getPowerOfTwo(sizes[0]);
		int height = Utils.getPowerOfTwo(sizes[1]);
		atlasTutorial = 
				loadAtlas(
						width,
						height,
						TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		texArrow = 
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						atlasTutorial,
						context,
						"tutorial_arrow.png",
						0, 0);
		engine.getTextureManager().loadTexture(atlasTutorial);		
	}

	private void loadSprites() {
		// The shared dialog paper region's height is set to half of Const.screenMax before it is
		// copied, so the copy used by both panels carries that height.
		loader.texDialogPaper.setHeight(Const.screenMax / 2);
		TextureRegion texPaper = 
				loader.texDialogPaper.deepCopy();
		// Starts one full panel height above the screen; setHintText later lowers it to reveal the
		// text.
		paperTop = new Sprite((width - texPaper.getWidth()) / 2, -texPaper.getHeight(), texPaper);
		sprites.hud.attachChild(paperTop, 0);
		sprites.hud.registerTouchArea(paperTop);
		
		paperFooter = new Sprite(
				 (paperTop.getWidth() - 
				  loader.texDialogHeader.getWidth()) / 2,
				 (paperTop.getHeight() - 
				  loader.texDialogHeader.getHeight()),
				 loader.texDialogHeader
			 );
		
		paperTop.attachChild(paperFooter);
				
		arrow = new Sprite(0, 0, texArrow);
		// The arrows and the ring are attached to the scene rather than the HUD, and they start
		// hidden.
		arrow.setVisible(false);
		attachChild(arrow);
		
		arrow2 = new Sprite(0, 0, texArrow);
		arrow2.setVisible(false);
		attachChild(arrow2);
		
		ring = new Sprite(0, 0, sprites.textures.texRing);
		ring.setVisible(false);
		attachChild(ring);
		
		int sizes[] = getButtonSizes();
		int buttonWidth = sizes[0];
		int buttonHeight = sizes[1];
		
		paperBottom = new Sprite((width - texPaper.getWidth()) / 2, height - (border + buttonHeight + (border / 2)), texPaper);
		sprites.hud.attachChild(paperBottom, 0);
		
		paperHeader = new Sprite(
				 (paperBottom.getWidth() - 
				  loader.texDialogHeader.getWidth()) / 2,
				 0,
				 loader.texDialogHeader
			 );
	
		paperBottom.attachChild(paperHeader);
		
		float middle = paperBottom.getWidth() / 2;
		// Prev is centered in the panel's left half, shifted right by half a border. Next sits
		// half a panel width minus a border further right. With panel width 500, button width 200
		// and border 10, Prev is at 30 and Next at 270.
		int buttonPosition = (int) (border / 2 + (middle - buttonWidth) / 2);
		buttonPrev = new Button(buttonPosition, border, buttonWidth, buttonHeight, loader);
		buttonPrev.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				showHintPrev();
			}			
		});
		buttonPrev.setText(fonts.getSmall(), getString(R.string.prev));
		paperBottom.attachChild(buttonPrev);
		sprites.hud.registerTouchArea(buttonPrev);
	
		buttonPosition += (paperBottom.getWidth() / 2) - border; 										 
		buttonNext = new Button(buttonPosition, border, buttonWidth, buttonHeight, loader);
		buttonNext.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				showHintNext();
			}			
		});
		buttonNext.setText(fonts.getSmall(), getString(R.string.next));
		paperBottom.attachChild(buttonNext);
		sprites.hud.registerTouchArea(buttonNext);	
				
		// Starts empty, with room for at most 200 characters; setHintText fills it.
		hintText = new ChangeableText(0, 0, fonts.getSmall(), "", HorizontalAlign.CENTER, 200);
		paperTop.attachChild(hintText);
	}

	private int[] getButtonSizes() {
		// Width is the dialog paper width divided by 2.5, and height is cameraSizeExt divided by
		// 5, both truncated; e.g. 500 and 200 give 200 by 40.
		int buttonWidth = loader.texDialogPaper.getWidth();
		
		buttonWidth = (int)(buttonWidth / 2.5f);
		int buttonHeight = (int)(cameraSizeExt / 2.5f / 2);
		
		return new int[] {buttonWidth, buttonHeight};
	}

	private void cleanHud() {
		// Takes the panels, buttons and hint text out of their parents so they are off the scene
		// graph before onDestroySafely unloads them.
		paperTop.detachSelf();
		paperBottom.detachSelf();
		buttonNext.detachSelf();
		buttonPrev.detachSelf();
		hintText.detachSelf();
	}
}
