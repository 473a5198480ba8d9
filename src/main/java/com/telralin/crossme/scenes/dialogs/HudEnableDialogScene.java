/*
 * Shows a settings dialog with a row of icons (undo, colour chooser, help and, on some devices,
 * menu) and one OK button that closes it. Tapping an icon flips its stored HUD preference and
 * fades the icon to 0.3 alpha when off or restores it to full alpha when on. load() first packs
 * the four icon bitmaps into one shared texture atlas, then builds the sprites left to right and
 * sets heightMove from the icon height before calling super.load(). The sprites are attached only
 * after that call. onDestroySafely() frees the sprites, their regions and the atlas before handing
 * off to the base dialog.
 */
package com.telralin.crossme.scenes.dialogs;

import android.annotation.SuppressLint;
import android.opengl.GLES11;
import android.view.ViewConfiguration;

import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class HudEnableDialogScene extends ButtonsDialogScene {

	private Sprite undo;
	private Sprite menu;
	private Sprite help;
	private Sprite chooser;

	private TextureRegion texUndo;
	private TextureRegion texMenu;
	private TextureRegion texHelp;
	private TextureRegion texChooser;
	
	private BitmapTextureAtlas atlas;
	
	public HudEnableDialogScene(BaseScene parent) {
		super(parent);
		
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();

		labels.add(getString(R.string.ok));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});

		super.setButtons(labels, listeners);
	}

	@SuppressLint("NewApi")
	@Override
	public void load() {
		loadTextures();
		
		boolean isMenuHardButtonExist = true;
		
		// hasPermanentMenuKey() does not exist on older Android releases, so the Throwable catch
		// also absorbs the resulting NoSuchMethodError; in that case the default of true stays and
		// the menu toggle is offered.
		try {
			isMenuHardButtonExist = ViewConfiguration.get(context).hasPermanentMenuKey();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// the menu toggle is only offered when the device has a hardware menu key
		int menuButtonCount = 3;
		
		if (isMenuHardButtonExist) {
			menuButtonCount = 4;
		}
		
		// Centres the row by subtracting the width of all icons plus one border from the dialog
		// width and halving the rest, assuming every icon is as wide as the undo icon; for example
		// width 480, icon 64, border 20 and three icons gives (480 - (192 + 20)) / 2 = 134.
		int x = (width - (menuButtonCount * texUndo.getWidth() + border)) / 2;
		int y = 0;
		
		// Each icon tracks its own press: a single-finger ACTION_DOWN arms it, a second finger
		// during ACTION_MOVE disarms it, and ACTION_UP toggles only if it is still armed and
		// visible; the method returns true while a press is being tracked and false once the
		// toggle has run.
		undo = new Sprite(x, 0, texUndo) {
			private boolean isDown;
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
							isDown = true;
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
							isDown = false;
						}
						break;
					case TouchEvent.ACTION_UP:						
						if (isDown) {
							if (isVisible()) {
								isDown = false;
		
								// Reads the stored value, inverts it and writes it back before
								// updating the alpha, so the preference rather than the sprite is
								// the source of truth.
								boolean isEnable = Preferences.isHudUndoEnabled(context);
								
								isEnable = !isEnable;
								
								Preferences.setHudUndoEnabled(context, isEnable);
								
								if (isEnable) {
									setAlpha(1.0f);
								}
								else {
									setAlpha(0.3f);
								}
							}
						}
						break;
				}
	
				return isDown;
			}
		};
		// Source-alpha blending is what lets the 0.3 alpha used for disabled items show as a faded
		// icon.
		undo.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		
		// The starting alpha comes from the saved preference, so a reopened dialog shows the
		// current on/off state.
		if (!Preferences.isHudUndoEnabled(context)) {
			undo.setAlpha(0.3f);
		}
		
		// Without registering the sprite as a touch area, onAreaTouched would never be called.
		registerTouchArea(undo);
		
		// Each following icon starts one icon width plus half a border to the right of the
		// previous one.
		x = (int) (x + (undo.getWidth() + border / 2));
		chooser = new Sprite(x, y, texChooser) {
			private boolean isDown;
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
							isDown = true;
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
							isDown = false;
						}
						break;
					case TouchEvent.ACTION_UP:						
						if (isDown) {
							if (isVisible()) {
								isDown = false;
		
								boolean isEnable = Preferences.isHudChooserEnabled(context);
								
								isEnable = !isEnable;
								
								Preferences.setHudChooserEnabled(context, isEnable);
								
								if (isEnable) {
									setAlpha(1.0f);
								}
								else {
									setAlpha(0.3f);
								}
							}
						}
						break;
				}
	
				return isDown;
			}
		};
		chooser.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		
		registerTouchArea(chooser);
		
		if (!Preferences.isHudChooserEnabled(context)) {
			chooser.setAlpha(0.3f);
		}
		
		x = (int) (x + (chooser.getWidth() + border / 2));
		help = new Sprite(x, y, texHelp) {
			private boolean isDown;
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
							isDown = true;
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
							isDown = false;
						}
						break;
					case TouchEvent.ACTION_UP:						
						if (isDown) {
							if (isVisible()) {
								isDown = false;

								boolean isEnable = Preferences.isHudHelpEnabled(context);

								isEnable = !isEnable;
								
								Preferences.setHudHelpEnabled(context, isEnable);
								
								if (isEnable) {
									setAlpha(1.0f);
								}
								else {
									setAlpha(0.3f);
								}
							}
						}
						break;
				}
	
				return isDown;
			}
		};
		help.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);

		registerTouchArea(help);
		
		if (!Preferences.isHudHelpEnabled(context)) {
			help.setAlpha(0.3f);
		}
		
		x = (int) (x + (help.getWidth() + border / 2));
		
		// When no hardware menu key exists, menu is never created and stays null, which is why it
		// is checked before being attached below.
		if (isMenuHardButtonExist) {
			menu = new Sprite(x, y, texMenu) {
				private boolean isDown;
				
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
								isDown = true;
							}
							break;
						case TouchEvent.ACTION_MOVE:
							if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
								isDown = false;
							}
							break;
						case TouchEvent.ACTION_UP:						
							if (isDown) {
								if (isVisible()) {
									isDown = false;
			
									boolean isEnable = Preferences.isHudMenuEnabled(context);
									
									isEnable = !isEnable;
									
									Preferences.setHudMenuEnabled(context, isEnable);
		
									if (isEnable) {
										setAlpha(1.0f);
									}
									else {
										setAlpha(0.3f);
									}
								}
							}
							break;
					}
		
					return isDown;
				}
			};
			menu.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
	
			registerTouchArea(menu);
			
			if (!Preferences.isHudMenuEnabled(context)) {
				menu.setAlpha(0.3f);
			}
		}
		
		// heightMove is taken from the icon height before super.load() runs, and the icons are
		// attached only after that call.
		heightMove = (int) undo.getHeight();
		
		super.load();
		
		attachMoveable(undo, false);
		attachMoveable(chooser, false);
		attachMoveable(help, false);
		
		if ( menu != null ) 
			attachMoveable(menu, false);
	}

	/**
	 * Packs the four HUD bitmaps side by side in one atlas row with 2-pixel gaps, all sized as if
	 * they matched the undo bitmap.
	 */
	private void loadTextures() {
		final BitmapTextureAtlasSource sourceUndo = BitmapLoader.getHudSource(context, "undo.png");
		final BitmapTextureAtlasSource sourceMenu = BitmapLoader.getHudSource(context, "menu.png");
		final BitmapTextureAtlasSource sourceColorSelector = BitmapLoader.getHudSource(context, "color_selector.png");
		final BitmapTextureAtlasSource sourceQuestion = BitmapLoader.getHudSource(context, "question.png");
		
		// The raw width is four icons plus a 2-pixel left margin and three 2-pixel gaps, for
		// example 4 * 64 + 8 = 264 for 64-pixel icons, before it goes through Utils.getPowerOfTwo.
		int atlasW = Utils.getPowerOfTwo(sourceUndo.getWidth() * 4 + 2 + 6);
		// Two extra pixels on each side leave room for the first two regions, which are placed 2
		// pixels down.
		int atlasH = Utils.getPowerOfTwo(sourceUndo.getHeight() + 2 + 2);
		
		atlas = loadAtlas(atlasW, atlasH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		int x = 2;
		int y = 2;
		texChooser = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, sourceColorSelector, x, y); 
		x += texChooser.getWidth() + 2;
		texHelp = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, sourceQuestion, x, y);
		x += texHelp.getWidth() + 2;
		// The undo and menu regions sit at the top edge, while the chooser and help regions above
		// sit at y = 2.
		y = 0;
		texUndo = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, sourceUndo, x, y);
		x += texUndo.getWidth() + 2;
		texMenu = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, sourceMenu, x, y);
		
		// The regions are defined first and the whole atlas is then handed to the engine's texture
		// manager in a single load.
		engine.getTextureManager().loadTextures(atlas);
	}
	
	@Override
	public void onDestroySafely() {
		// Sprites go first, then their texture regions, then the atlas they all share, and the
		// base dialog is cleaned up last.
		Unloader.unload(undo);
		Unloader.unload(help);
		Unloader.unload(chooser);
		Unloader.unload(menu);
		
		Unloader.unload(texUndo);
		Unloader.unload(texHelp);
		Unloader.unload(texChooser);
		Unloader.unload(texMenu);
		
		Unloader.unload(atlas);
		
		super.onDestroySafely();
	}
	
}
