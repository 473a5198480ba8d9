/*
 * Shows one level's crosswords as a paged grid of buttons, each with a preview image and a
 * translucent solved badge. load derives the layout from cameraSizeExt and the scene width and
 * picks the current page's sublist. It decodes the base bitmap, then packs all page previews into
 * one atlas. It then places the grid between two identical rows of page selectors. Taps lead to a
 * game scene, a solved dialog, a purchase dialog, or a new CwScene opened on another page.
 * onDestroySafely saves the scroll position and releases buttons, sprites, the atlas and the base
 * bitmap.
 */
package com.telralin.crossme.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.dialogs.PurchaseDialogScene;
import com.telralin.crossme.scenes.dialogs.SolvedDialogScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.batch.SpriteGroup;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class CwScene extends ScrollableScene {
	private List<Crossword> crosswords;
	/**
	 * The pack index from the constructor. It selects the crosswords, appears in labels as
	 * level+1, and is compared with Crossword.LEVEL_RANDOM.
	 */
	private int level;
	/**
	 * Zero-based page index. load resets it to 0 when the page would start past the end of the
	 * list.
	 */
	private int page;
	private ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Decoded background bitmap shared by every preview render. Its width feeds the size
	 * calculation in getPreviewSource.
	 */
	private Bitmap base;
	private BitmapTextureAtlas atlasPreview;
	/**
	 * Maps a crossword id to a sprite whose region lives in atlasPreview. loadPreviews fills it
	 * before the buttons look their previews up.
	 */
	private Map<Integer, Sprite> previews = new HashMap<Integer, Sprite>();
	private SpriteGroup previewGroup;
	private SpriteGroup completeGroup;
	
	private Button.OnClickListener buttonOnClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(Button button) {
			// Button user data holds the crossword id. A solved crossword opens the solved dialog.
			// An unsolved one is stored as the last game and replaces the grandparent scene with a
			// GameScene.
			final int id = (Integer) button.getUserData();
			if(Preferences.getSolved(context, id)) {
				showDialogScene(new SolvedDialogScene(CwScene.this, id));
			} else {
				Preferences.setLastGame(context, id);
				if(parent != null && parent.parent != null) {
					parent.parent.changeScene(new GameScene(parent.parent, id));
				}
			}
		}
	};
	
	private Button.OnClickListener buyClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(Button button) {
			showDialogScene(new PurchaseDialogScene(CwScene.this, level));
		}
	};
	
	private Button.OnClickListener buttonPageClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(Button button) {
			// Here the user data is the page index. The choice is saved per level, and a whole new
			// CwScene is built on that page instead of relaying out this one.
			final int page = (Integer) button.getUserData();
			Preferences.setCwPage(context, level, page);
			CwScene cwScene = new CwScene(parent, x, y, width, height, level);
			cwScene.setPage(page);
			parent.changeScene(cwScene);
		}
	};

	public CwScene(BaseScene parent, int x, int y, int width, int height, int pack, float posY) {
		super(parent, x, y, width, height, posY);
		level = pack;
	}

	public CwScene(BaseScene parent, int x, int y, int width, int height, int pack) {
		this(parent, x, y, width, height, pack, 0f);
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setPositionOnCw(int id) {
	}


	@Override
	public void onBack() {
		if(hasChildScene()) {
			getChildScene().onBack();
		} else {
			// Returns to the levels list at the scroll position LevelsScene saved when it was
			// destroyed.
			parent.changeScene(new LevelsScene(parent, x, y, width, height, Preferences.getLevelsScrollPosition(context)));
		}
	}
	
	@Override
	public void onDestroySafely() {
		// Stored before the base class tears down scrollRect.
		Preferences.setCwScrollPosition(context, scrollRect.getScrollPosition());
		
		for(Button button : buttons) {
			button.onDestroy();
		}
		buttons.clear();
		
		for(Sprite preview : previews.values()) {
			Unloader.unload(preview);
		}
		Unloader.unload(atlasPreview);
		// The badge sprites are reached through completeGroup's children because they are not kept
		// in any list.
		for(int i = 0; i < completeGroup.getChildCount(); i++) {
			Unloader.unload((BaseSprite) completeGroup.getChild(i));
		}
		if(base != null) {
			base.recycle();
			base = null;
		}
		System.gc();
		
		super.onDestroySafely();
	}
	
	@Override
	public void load() {
		super.load();
		
		crosswords = CrossMe.cw.getCrosswords(level);
		
		int w = getButtonWidth();
		// Buttons are one fifth taller than wide; the extra strip on top holds the label. For
		// example, cameraSizeExt 720 gives w = 288 and h = 345.
		int h = w + w/5; 
		int colsCount = (width - width/10)/w;
		// With width 720: colsCount = 648/288 = 2 and border = (720 - 576)/5 = 28.
		int border = (width - w*colsCount)/(colsCount + 3);
		// Twenty crosswords per page with two columns, twenty-one with any other column count.
		int crosswordsOnPageCount = (colsCount == 2)?20:21;
		if((page * crosswordsOnPageCount) >= crosswords.size()) {
			page = 0;
		}
		// Ceiling division. For example, 45 crosswords at 20 per page give 2 + 1 = 3 pages.
		int pagesCount = (crosswords.size()/crosswordsOnPageCount + (crosswords.size()%crosswordsOnPageCount != 0?1:0));
		int buttonPageWidth = cameraSizeExt/6;
		int buttonPageX = 0;
		List<Crossword> crosswordsPerPage = crosswords;
		
		if(pagesCount != 1) {
	
			for(int i = 0; i < pagesCount; i++) {
				// Centers the whole selector row. Its total width is pagesCount buttons plus
				// pagesCount-1 borders. Page i is offset by i button widths and i borders.
				buttonPageX = (width - (pagesCount*buttonPageWidth + (pagesCount -1)*border))/2 + i * buttonPageWidth + i*border;
				Button buttonPage = new Button(buttonPageX, border, buttonPageWidth, buttonPageWidth, loader);
				buttonPage.setText(fonts.getMedium(), (i + 1) + "");
				buttonPage.setUserData(i);
				attachChild(buttonPage);
				registerTouchAreaScroll(buttonPage);
				// The current page gets no listener and is shown checked, so tapping it does
				// nothing.
				if(page != i) {
					buttonPage.setOnClickListener(buttonPageClickListener);
				}
				buttons.add(buttonPage);
				if(i == page) {
					buttonPage.setChecked(true);
				}
			}
			// The end index is clipped to the list size. For example, the third page of 45 covers
			// 40 to 45.
			crosswordsPerPage = crosswords.subList(page*crosswordsOnPageCount, (page+1)*crosswordsOnPageCount >= crosswords.size()?
					crosswords.size():
					(page+1)*crosswordsOnPageCount);
			
		} 
		
		// Random crosswords are generated before their previews are built, so the previews render
		// the generated content.
		if(level == Crossword.LEVEL_RANDOM) {
			for(Crossword cw : crosswordsPerPage) {
				((RandomCrossword)cw).makeCrossword(context);
			}
		}
		
		// Order matters: getPreviewSource reads base's width, so base must be decoded before
		// loadPreviews runs.
		loadPreviewBitmaps();
		loadPreviews(crosswordsPerPage);
		
		int borderV = h / 10;
		int x = 0;
		// With several pages, the grid starts below the top selector row (its height plus two
		// borders); with one page it starts at 0.
		int y = buttonPageWidth + border*2;

		String name;
		Text text;
		if(pagesCount == 1) {
			y = 0;
		}
		Button.OnClickListener listener;
		// The first locked crossword grows h by half a label height. That height then applies to
		// that button, every later button and the row steps. Earlier buttons keep the smaller
		// height.
		boolean isHeightUpdated = false;
		
		previewGroup = new SpriteGroup(atlasPreview, crosswordsOnPageCount);
		completeGroup = new SpriteGroup(loader.atlasStaff, crosswordsOnPageCount);
		
		for(int i = 0; i < crosswordsPerPage.size(); i++) {
			final Crossword crossword = crosswordsPerPage.get(i);
			boolean isOpened = CrossMe.cw.isCrosswordOpened(crossword.id);
			int col = i % colsCount;
			// Column 0 starts a new row at two borders from the left. Every row after the first
			// moves down by h + borderV.
			if(col == 0) {
				x = border*2;
				if(i != 0)
					y += h + borderV;
			} else {
				x += w + border;
			}
			// Label example: level 0, page 1, index 3, 20 per page gives "#1.24".
			name = "#"+(level+1)+"."+(page*crosswordsOnPageCount+i+1);
			if(isOpened) {
				listener = buttonOnClickListener;
			} else {
				// Locked crosswords show an extra premium line and open the purchase dialog
				// instead of the game.
				name += "\n"+getString(R.string.premium);
				listener = buyClickListener;
			}
				
			text = new CenteredText(0,0, fonts.getSmall(), name);
			text.setPosition((w - text.getWidth())/2f, h/20);
			
			if(!isOpened && !isHeightUpdated) {
				isHeightUpdated = true;
				h += text.getHeight()/2f;
			}
			
			Button button = new Button(x, y, w, h, loader);
			buttons.add(button);
			button.setUserData(crossword.id);
			registerTouchAreaScroll(button);
			button.setOnClickListener(listener);
			
			Sprite preview = previews.get(crossword.id);
			// Centers the preview horizontally. Vertically it is centered within the bottom w-by-w
			// square of the button, below the label strip.
			preview.setPosition(x + (w - preview.getWidth())/2, y + h - w + (w - preview.getHeight())/2);
			
			
			// previewGroup draws all previews as one batch from the shared atlas. The button also
			// receives the sprite through addChildWeak.
			previewGroup.attachChild(preview);
			button.addChildWeak(preview);
	
			
			
			// Badge sits at the bottom-right corner, inset by a quarter of the badge width on both
			// axes.
			Sprite complete = new Sprite(x + button.getWidth() - loader.texComplete.getWidth() - loader.texComplete.getWidth()/4, 
					y + button.getHeight() - loader.texComplete.getHeight() - loader.texComplete.getWidth()/4, loader.texComplete);
			complete.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			complete.setAlpha(0.4f);
			// A badge is created for every button, so completeGroup holds one per crossword.
			// Badges for unsolved crosswords are only hidden.
			if(!Preferences.getSolved(context, crosswordsPerPage.get(i).id)) {
				complete.setVisible(false);
			}

			button.attachChild(text);

			completeGroup.attachChild(complete);
			button.addChildWeak(complete);
			attachChild(button);
		}
		
		attachChildToScroll(previewGroup);
		attachChildToScroll(completeGroup);
		
		
		// Moves past the last row so the bottom selector row sits below the grid.
		y += h + borderV;
		
		if(pagesCount != 1) {
			for(int i = 0; i < pagesCount; i++) {
				buttonPageX = (width - (pagesCount*buttonPageWidth + (pagesCount -1)*border))/2 + i*buttonPageWidth + i*border;
				Button buttonPage = new Button(buttonPageX, y, buttonPageWidth, buttonPageWidth, loader);
				buttonPage.setText(fonts.getMedium(), (i + 1) + "");
				buttonPage.setUserData(i);
				attachChild(buttonPage);
				registerTouchAreaScroll(buttonPage);
				if(page != i) {
					buttonPage.setOnClickListener(buttonPageClickListener);
				}
				buttons.add(buttonPage);
				if(i == page) {
					buttonPage.setChecked(true);
				}
			}
		}
	}
	
	private int getButtonWidth() {
		final int wMax = cameraSizeExt;
		// Forty percent of cameraSizeExt. For example, 720 gives (720 - 144)/2 = 288.
		return (wMax - wMax/5)/2;
	}
	
	private void loadPreviewBitmaps() {
		try {
			String filepath;
			// The base image is chosen by camera size: up to 480, up to 720, or larger.
			if(cameraSizeExt <= 480) {
				filepath = "gfx/preview_base_25.jpg";
			} else if(cameraSizeExt <= 720) {
				filepath = "gfx/preview_base_40.jpg";
			} else {
				filepath = "gfx/preview_base_50.jpg";
			}
			InputStream input = context.getAssets().open(filepath);
			base = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadPreviews(List<Crossword> crosswordsPerPage) {
		ArrayList<BitmapTextureAtlasSource> previewSources = new ArrayList<BitmapTextureAtlasSource>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Keep sources ordered by height so each atlas row holds similar heights
		for(final Crossword crossword : crosswordsPerPage) {
			final BitmapTextureAtlasSource previewSource = getPreviewSource(crossword);
			// Inserts before the first source that is taller, so equal heights keep their arrival
			// order. ids is changed at the same index so both lists stay aligned.
			int insertIndex = previewSources.size();
			for(int i = 0; i < previewSources.size(); i++) {
				BitmapTextureAtlasSource previewSourceCompare = previewSources.get(i);
				if(previewSourceCompare.getHeight() > previewSource.getHeight()) {
					insertIndex = i;
					break;
				}
			}
			previewSources.add(insertIndex, previewSource);
			ids.add(insertIndex, crossword.id);
		}
		
		int atlasWidth = Utils.getPowerOfTwo(width);
		int y = 0;
		int x = 0;
		int h = 0;
		
		// First pass only estimates the atlas height. It walks the sorted sources in rows of width
		// atlasWidth and adds a row height on each wrap, before the atlas is allocated.
		for(BitmapTextureAtlasSource preview : previewSources) {
			x += preview.getWidth();
			h = preview.getHeight();
			if(x > atlasWidth) {
				x = preview.getWidth();
				y += h;
			}
		}
		
		int atlasHeight = Utils.getPowerOfTwo(y + h);
		
		atlasPreview = loadAtlas(atlasWidth, atlasHeight, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		x = 0;
		y = 0;
		for(int i = 0; i < previewSources.size(); i++) {
			BitmapTextureAtlasSource preview = previewSources.get(i);
			// A source with zero width gets no region and no entry in previews.
			if(preview.getWidth() != 0) {
				if(x + preview.getWidth() > atlasWidth) { 
					x = 0;
					// On wrap, y advances by the height of the last placed preview. Because of the
					// ascending sort, that is the tallest in the row just finished.
					y += h;
				}
				TextureRegion tex = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasPreview, preview, x, y);
				Sprite sprite = new Sprite(0, 0, tex);
				previews.put(ids.get(i), sprite);
				x += preview.getWidth();
				h = preview.getHeight();
			}
		}
		// The texture is loaded only after every region has been placed in the atlas.
		engine.getTextureManager().loadTexture(atlasPreview);
	}
	
	private int getPreviewSizeMax() {
		final int wMax = getButtonWidth();
		// The preview limit is the button width minus a seventh, made even by Utils.even. For
		// example, 288 - 41 = 247 before that step.
		return Utils.even(wMax - wMax/7);
	}
	
	private BitmapTextureAtlasSource getPreviewSource(final Crossword crossword) {
		final int wMax = getPreviewSizeMax();
		int[] sizes = Utils.getCrosswordSizes(crossword, width, base.getWidth());
		int w = sizes[0];
		int h = sizes[1];
		// Oversized previews are scaled down, keeping the aspect ratio, so the longer side equals
		// wMax. For example, 300x150 with wMax 246 becomes 246x123 before Utils.even.
		if(w > wMax || h > wMax) {
			if(w > h) {
				h =  h*wMax/w;
				w = wMax;
			} else {
				w = w*wMax/h;
				h = wMax;
			}
		}
		
		w = Utils.even(w);
		h = Utils.even(h);
		
		BitmapTextureAtlasSource previewSource = new BitmapTextureAtlasSource(w, h, new BitmapTextureAtlasSource.OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int width, int height) {
				// Runs when the atlas loads the source. A full preview is rendered, and only if it
				// exceeds the region is it replaced by a scaled copy; the original is then
				// recycled.
				Bitmap bmp1 = Utils.getPreviewBitmap(context, crossword, cameraSizeExt, base);
				if((bmp1.getWidth() > width) || (bmp1.getHeight() > height)) {
					Bitmap bmp2 = Bitmap.createScaledBitmap(bmp1, width, height, true);
					bmp1.recycle();
					System.gc();
					bmp1 = bmp2;
				}
				return bmp1;
			}
		});
		
		return previewSource;
	}
}
