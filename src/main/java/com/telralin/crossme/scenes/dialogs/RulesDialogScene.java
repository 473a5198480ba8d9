/*
 * Paged help dialog that shows one of seven rule pages, numbered 0 to MAX_INDEX, with the current
 * page number stored in Preferences. The previous and next buttons step that number with
 * wrap-around. They then rebuild the page on the engine update thread through setHelp and reattach
 * its items as movable content; load and updateSize rebuild the same way. setHelp first tears down
 * the old page with destroyItems, then creates text and sprites for the page and packs any images
 * into one atlas with power-of-two sides. It stacks the items vertically and stores their total
 * height in heightMove.
 */
package com.telralin.crossme.scenes.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RulesDialogScene extends ButtonsDialogScene {

	/**
	 * Highest page number: the buttons wrap between 0 and this value, and setHelp clamps larger
	 * stored values down to it.
	 */
	public static final int MAX_INDEX = 6;
	/**
	 * Shapes of the current page in display order; setHelp positions them, and each rebuild
	 * attaches every one as movable content.
	 */
	private ArrayList<RectangularShape>	items = new ArrayList<RectangularShape>();
	
	/**
	 * Atlas holding the current page's images, unloaded by destroyItems; pages 0 and 6 create no
	 * new atlas.
	 */
	private BitmapTextureAtlas atlas;
	
	public RulesDialogScene(BaseScene parent) {
		super(parent);
		ArrayList<String> btns = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();
		btns.add(getString(R.string.prev_tip));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				// Wraps backwards: page 0 goes to MAX_INDEX (0 → 6); any other page steps down,
				// e.g. 3 → 2.
				int cur = Preferences.getCurrentRule(context);
				if (cur == 0)
					cur = MAX_INDEX;
				else
					cur --;
				Preferences.setCurrentRule(context, cur);
				// The rebuild is posted to the engine update thread rather than run inside the
				// click handler, so the old page's entities and textures are removed and the new
				// ones created on the engine's own thread.
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						setHelp();								
						updateHeight();
						for (RectangularShape item : items) {
							attachMoveable(item);
						}
					}
				});
			}
		});
		btns.add(getString(R.string.ok));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});
		btns.add(getString(R.string.next_tip));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				// Wraps forwards: MAX_INDEX goes to 0 (6 → 0); any other page steps up, e.g. 2 →
				// 3.
				int cur = Preferences.getCurrentRule(context);
				if (cur == MAX_INDEX)
					cur = 0;
				else
					cur ++;
				Preferences.setCurrentRule(context, cur);
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						setHelp();								
						updateHeight();
						for (RectangularShape item : items) {
							attachMoveable(item);
						}
					}
				});
			}
		});
		setButtons(btns, listeners);
		// Logs an analytics event each time the dialog is constructed.
		FlurryAgent.onEvent("Rules Dialog");
	}
	
	@Override
	public void updateSize(int dx, int dy, int width, int height) {
		// The page is rebuilt after the base class resizes, because its text wrap widths and image
		// sizes are taken from width and cameraSizeExt when the items are created.
		super.updateSize(dx, dy, width, height);
		
		setHelp();								
		updateHeight();
		for (RectangularShape item : items) {
			attachMoveable(item);
		}
	}
	
	@Override
	public void load() {			
		// setHelp runs before super.load so heightMove already holds the page height, and the
		// items are attached only after the base load.
		setHelp();
		super.load();
		for (RectangularShape item : items) {
			attachMoveable(item);
		}
	}
	
	@Override
	public void onDestroySafely() {		 
		destroyItems();
		super.onDestroySafely();
	}
	
	private void destroyItems() {
		if (context == null)
			return;
		for (RectangularShape item : items) {
			// User data records where setHelp registered a touch area: 0 for the scene itself, 1
			// for scrollRect. Items without user data have no touch area to unregister.
			if (item.getUserData() != null) {
				if (((Integer)item.getUserData()) == 0) {
					unregisterTouchArea(item);
				} else {
					scrollRect.unregisterTouchArea(item);
				}
			}			
			if (item instanceof Sprite)
				Unloader.unload((Sprite)item);
			else
				Unloader.unload(item);
		}
		// Both the movable list and items are emptied before the atlas is unloaded, so the next
		// page starts from nothing.
		clearMoveable();
		items.clear();
		Unloader.unload(atlas);
	}
	
	private void setHelp() {
		int index = Preferences.getCurrentRule(context);
		// A stored page above MAX_INDEX is clamped and written back, e.g. 9 becomes 6. A negative
		// page matches no case and yields an empty page with heightMove 0.
		if (index > MAX_INDEX) {
			index = MAX_INDEX;
			Preferences.setCurrentRule(context, index);
		}
		// The previous page is torn down first, so its items and atlas do not stay alongside the
		// new ones.
		destroyItems();
		switch (index) {
		case 6:
			items.add(getText(R.string.rules6));			
			break;
		case 0:
			items.add(getText(R.string.rules0));
			Text wiki = new CenteredText(0, 0, width-width / 8, fonts.getSmall(), getString(R.string.rules_wikipedia)) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
							pTouchAreaLocalY);
					// Touches are ignored while the link's bottom lies below the visible scroll
					// area, e.g. scroll offset 40 + y 300 + height 30 = 370 > 350.
					if (scrollRect.getScrollRectY() + getY() + getHeight() > scrollRect.getHeight())
						return false;					
					// The link opens only on ACTION_UP strictly inside the text bounds; every
					// other event is still consumed by returning true.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
						if (0 < pTouchAreaLocalX && 0 < pTouchAreaLocalY
								&& getWidth() > pTouchAreaLocalX
								&& getHeight() > pTouchAreaLocalY) {
							final Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(getString(R.string.rules_wikipedia_link)));
							context.startActivity(intent);
							return true;
						}
					return true;
				}							
			};
			// The link registers on the scene when there is no scrollRect and on scrollRect
			// otherwise; the user data tag tells destroyItems which one to unregister from.
			if (scrollRect == null) {
				wiki.setUserData(0);
				registerTouchArea(wiki);
			} else {
				wiki.setUserData(1);
				scrollRect.registerTouchArea(wiki);
			}
			// Blue text marks the tappable link.
			wiki.setColor(0, 0, 1);
			items.add(wiki);
			items.add(getText(R.string.rules_next_tip));			
			break;
		case 1:			
			// Images are scaled to 70% of cameraSizeExt, e.g. 800 → 560.
			int imageWidth = (int) (cameraSizeExt*0.7f);
			BitmapTextureAtlasSource source;
			// The color edition shows its own image and text for this page.
			if (CrossMe.isColor())
				source = BitmapLoader.getRulesSource(context, "color_rules_sequences.jpg", imageWidth);
			else
				source = BitmapLoader.getRulesSource(context, "rules_sequences.jpg", imageWidth);
			// Atlas sides are powers of two derived from the image size by Utils.getPowerOfTwo.
			int w = Utils.getPowerOfTwo(source.getWidth());
			int h = Utils.getPowerOfTwo(source.getHeight());		
			atlas = loadAtlas(w, h, TextureOptions.BILINEAR);
			TextureRegion tex = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);
			engine.getTextureManager().loadTextures(atlas);
			Sprite sprite = new Sprite(0, 0, tex);
			if (CrossMe.isColor())
				items.add(getText(R.string.color_rules1));
			else
				items.add(getText(R.string.rules1));
			items.add(sprite);
			break;
		case 2:
			// Three images, each sized from a quarter of cameraSizeExt, are packed left to right:
			// the atlas width comes from the sum of their widths and the height from the tallest.
			imageWidth = cameraSizeExt / 4;
			BitmapTextureAtlasSource source1 = BitmapLoader.getRulesSource(context, "rules_square.jpg", imageWidth);
			BitmapTextureAtlasSource source2 = BitmapLoader.getRulesSource(context, "rules_cross.jpg", imageWidth);
			BitmapTextureAtlasSource source3 = BitmapLoader.getRulesSource(context, "rules_empty.jpg", imageWidth);
			w = Utils.getPowerOfTwo(source1.getWidth() + source2.getWidth() + source3.getWidth());
			h = Utils.getPowerOfTwo(Math.max(Math.max(source1.getHeight(), source2.getHeight()), source3.getHeight()));		
			atlas = loadAtlas(w, h, TextureOptions.BILINEAR);
			TextureRegion tex1 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source1, 0, 0);
			// Each region starts where the previous image ends, e.g. x = 200 and then x = 400 for
			// two 200-wide images.
			TextureRegion tex2 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source2, source1.getWidth(), 0);
			TextureRegion tex3 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source3, source1.getWidth() + source2.getWidth(), 0);
			engine.getTextureManager().loadTextures(atlas);
			Sprite sprite1 = new Sprite(0, 0, tex1);
			Sprite sprite2 = new Sprite(0, 0, tex2);
			Sprite sprite3 = new Sprite(0, 0, tex3);
			items.add(getText(R.string.rules2));
			items.add(sprite1);
			items.add(getText(R.string.rules2_1));
			items.add(sprite2);
			items.add(getText(R.string.rules2_2));
			items.add(sprite3);
			break;
		case 3:	
			// Two half-width images are stacked vertically: the atlas width comes from the first
			// image only and the height from both heights summed.
			imageWidth = cameraSizeExt / 2;
			source1 = BitmapLoader.getRulesSource(context, "rules_long_select0.jpg", imageWidth);
			source2 = BitmapLoader.getRulesSource(context, "rules_long_select1.jpg", imageWidth);
			w = Utils.getPowerOfTwo(source1.getWidth());
			h = Utils.getPowerOfTwo(source1.getHeight() + source2.getHeight());		
			atlas = loadAtlas(w, h, TextureOptions.BILINEAR);
			tex1 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source1, 0, 0);
			// The second region starts directly below the first image.
			tex2 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source2, 0, source1.getHeight());			
			engine.getTextureManager().loadTextures(atlas);
			sprite1 = new Sprite(0, 0, tex1);
			sprite2 = new Sprite(0, 0, tex2);			
			items.add(getText(R.string.rules3));
			items.add(sprite1);
			items.add(getText(R.string.rules3_1));
			items.add(sprite2);			
			break;
		case 4:
			imageWidth = cameraSizeExt / 4;
			// Unlike the jpg pages, this image is loaded with the extra false argument and uses
			// premultiplied-alpha filtering.
			source1 = BitmapLoader.getRulesSource(context, "undo.png", imageWidth, false);	
			w = Utils.getPowerOfTwo(source1.getWidth());
			h = Utils.getPowerOfTwo(source1.getHeight());		
			atlas = loadAtlas(w, h, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tex1 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source1, 0, 0);			
			engine.getTextureManager().loadTextures(atlas);
			sprite1 = new Sprite(0, 0, tex1);			
			items.add(getText(R.string.rules4));
			items.add(sprite1);	
			break;
		case 5:
			source1 = BitmapLoader.getHudSource(context, "arrow_nums.png");
			w = Utils.getPowerOfTwo(source1.getWidth());
			h = Utils.getPowerOfTwo(source1.getHeight());		
			atlas = loadAtlas(w, h, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tex1 = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source1, 0, 0);			
			engine.getTextureManager().loadTextures(atlas);
			sprite1 = new Sprite(0, 0, tex1);			
			// One region is shown twice, first rotated by 90 degrees and then unrotated.
			sprite1.setRotation(90);
			sprite2 = new Sprite(0, 0, tex1);			
			items.add(getText(R.string.rules5));
			items.add(sprite1);	
			items.add(sprite2);	
			break;
		}
		// Stacks the items top to bottom, keeping each x and leaving border between them. For
		// heights 50 and 100 with border 10, the y values are 0 and 60 and heightMove is 170,
		// trailing border included.
		int top = 0;
		for (RectangularShape item : items) {
			item.setPosition(item.getX(), top);
			top = (int) (item.getY() + item.getHeight() + border);
		}
		heightMove = top;
	}
	
	private Text getText(int numberText) {		
		// Small-font centered text wrapped to seven eighths of the dialog width, e.g. 560 for a
		// width of 640.
		return new CenteredText(0, 0, width-width / 8, fonts.getSmall(), getString(numberText));
	}
}
