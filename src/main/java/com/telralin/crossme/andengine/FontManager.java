/*
 * Builds and holds three bitmap fonts in the same typeface and colour, registering each font and
 * its atlas with the engine's managers. The medium font is made at construction, while the small
 * and game fonts exist only after loadFonts. The two ratio fonts size their letters and atlas from
 * the shorter camera side; the game font uses fixed sizes. onDestroy drops the context and engine
 * and unloads the atlases.
 */
package com.telralin.crossme.andengine;

import android.graphics.Typeface;

import com.telralin.crossme.Main;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class FontManager {
	private Main context;
	private Engine engine;
	private int cameraSize; 
	
	private Font fontSmall;	
	private Font fontMedium;
	private Font fontGame;
	
	public FontManager(Main context) {
		this.context = context;
		this.engine = context.getEngine();
		// The shorter camera side, passed through getExtSize, is the base every ratio divides.
		this.cameraSize = Math.min(context.cameraWidth, context.cameraHeight);
		this.cameraSize = Utils.getExtSize(context, cameraSize);
		this.fontMedium = loadFont(9);
	}
	
	public void loadFonts() {
		this.fontSmall = loadFont(15);
		this.fontGame = loadGameFont();
	}

	public Font getMedium() {
		return fontMedium;
	}
	
	public Font getSmall() {
		return fontSmall;
	}

	public Font getGame() {
		return fontGame;
	}
	
	/**
	 * Letter size is cameraSize / ratio, so a larger ratio gives smaller letters. The atlas width
	 * is getPowerOfTwo of one row holding a fifth of the letters, and the height is halved when
	 * that width leaves at least 20 percent room: a width of 2048 for 1600 needed pixels gives
	 * 1.28, so the atlas is 2048 by 1024.
	 */
	private Font loadFont(int ratio) {
		String letters = context.getString(R.string.letters);
		int lettersInLine = letters.length() / 5;

		int letterW = cameraSize / ratio;
		int fontW = Utils.getPowerOfTwo(letterW * lettersInLine);
		int fontH;
		if(((float) fontW / (float)(letterW * lettersInLine)) < 1.2f) {
			fontH = fontW;
		} else {
			fontH = fontW / 2;
		}		
		BitmapTextureAtlas texture = new BitmapTextureAtlas(fontW, fontH,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Typeface tp = Utils.getFontFarFar(context);
		Font font = new BrokenFont(context, texture, Typeface.create(tp, Typeface.NORMAL),
				cameraSize / ratio, true, context.getResources().getColor(R.color.stock));
		// All letters of the resource string are rendered up front into the atlas sized above.
		font.prepareLetters(letters.toCharArray());
		this.engine.getTextureManager().loadTexture(texture);
		this.engine.getFontManager().loadFont(font);		
		return font;
	}
	
	private Font loadGameFont() {
		// Fixed 512 by 256 atlas and size 50 on every screen; no letters are pre-rendered here.
		BitmapTextureAtlas texture = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font font = new BrokenFont(context, texture, Typeface.create(Utils.getFontFarFar(context), Typeface.NORMAL),
				50, true, context.getResources().getColor(R.color.stock));
		this.engine.getTextureManager().loadTexture(texture);
		this.engine.getFontManager().loadFont(font);
		return font;
	}
	
	public void onDestroy() {
		this.context = null;
		this.engine = null;
		// The medium font is made by the constructor. fontSmall is set only by loadFonts, so it
		// marks whether the other two exist to unload.
		Unloader.unload((BitmapTextureAtlas) this.fontMedium.getTexture());
		if(fontSmall != null) {
			Unloader.unload((BitmapTextureAtlas) this.fontSmall.getTexture());
			Unloader.unload((BitmapTextureAtlas) this.fontGame.getTexture());			
		}
	}
}
