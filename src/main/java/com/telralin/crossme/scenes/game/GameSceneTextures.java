/*
 * Builds and uploads the AndEngine textures that the game scene draws. It creates a series of
 * bitmap texture atlases through the scene's loadAtlas and places image sources in each one as
 * regions, at fixed or computed pixel offsets. Each atlas is sent to the engine's texture manager
 * right after its regions are created. The constructor reads the scene's sizes, its color mode and
 * the crossword colors, so the scene must have these set before it builds this object. The scene
 * builds sprites from the public region fields, and onDestroy releases every region and then every
 * atlas through Unloader.
 */
package com.telralin.crossme.scenes.game;

import android.content.Context;

import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameSceneTextures {
    /**
     * Each atlas is one texture on the GPU, and the regions below are rectangles inside one of
     * them.
     */
    public BitmapTextureAtlas atlasField, atlasBorder, atlasBoxes, atlasStaff, atlasNums, atlasFrame, atlasHud;
    public TextureRegion texField, texFieldNumHor, texFieldNumVert, texFieldCorner, texBorder, texFrame,
    					 texFrameAddHor, texFrameAddVert, texUndo, texCrossForNumberInv,
    					 texCrossForNumber, texRing, texFrameCorner, texMenu, texQuestion, texArrowNums, texColorSelector;
    
    /**
     * Both arrays are indexed by digit. texNumbersInv is filled only in color mode and otherwise
     * keeps ten null slots. texColors is null-checked in onDestroy because nothing here creates
     * it.
     */
    public TextureRegion[] texNumbers = new TextureRegion[10],
    					   texNumbersInv = new TextureRegion[10],
    					   texColors;
    /**
     * Holds one region per crossword color, created only in color mode, and stays null otherwise.
     */
    public TextureRegion[] texSelectorColors;
    /**
     * texBatery is cut into 2 columns by 3 rows. texBox is cut into 5 columns by colors.length + 1
     * rows.
     */
    public TiledTextureRegion texBatery, texBox;
    
    public GameSceneTextures(final GameScene scene) {
        final Engine engine = scene.engine;
        final Context ctx = scene.context;
        
        // The field image has no alpha channel, so it uses RGB_565. It also uses the repeating
        // wrap mode, so a region stretched past the 256 by 256 image keeps sampling it.
        atlasField = scene.loadAtlas(256, 256, BitmapTexture.BitmapTextureFormat.RGB_565, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
        texField = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasField, BitmapLoader.getFieldSource(ctx), 0, 0);
        engine.getTextureManager().loadTextures(atlasField);
        
        // The copies are taken before any resizing, so each one starts from the same source
        // rectangle at 0,0 and then gets its own size.
        texFieldNumHor = texField.deepCopy();
        texFieldNumVert = texField.deepCopy();
        texFieldCorner = texField.deepCopy();
        
        // The four regions tile the play area: boxes by boxes, boxes width by number band height,
        // number band width by boxes height, and the number-by-number corner.
        texField.setWidth(scene.widthBoxes);
        texField.setHeight(scene.heightBoxes);
        texFieldNumHor.setWidth(scene.widthBoxes);
        texFieldNumHor.setHeight(scene.heightNums);
        texFieldNumVert.setWidth(scene.widthNums);
        texFieldNumVert.setHeight(scene.heightBoxes);
        texFieldCorner.setWidth(scene.widthNums);
        texFieldCorner.setHeight(scene.heightNums);
        
        
        // The border atlas is only 8 pixels tall and uses RGB_565, like the field atlas.
        atlasBorder = scene.loadAtlas(256, 8, BitmapTexture.BitmapTextureFormat.RGB_565, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
        atlasBorder.disableClean();
        texBorder = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasBorder, ctx, "border.jpg", 0, 0);
        engine.getTextureManager().loadTextures(atlasBorder);

        atlasFrame = scene.loadAtlas(256, 128, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
        texFrame = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasFrame, ctx, "frame.png", 0, 0);
        engine.getTextureManager().loadTextures(atlasFrame);

        final BitmapTextureAtlasSource srcBatery = BitmapLoader.getBatterySource(ctx);
        final BitmapTextureAtlasSource srcCorner = BitmapLoader.getCornerSource(ctx);
        // The strip size comes from what is left of the field size past whole 256 blocks. For
        // example, widthField 600 gives 600 % 256 = 88, then 88 + 4 = 92, halved to 46, and that
        // value goes to Utils.even.
        final BitmapTextureAtlasSource srcAdditionalHor = BitmapLoader.getFrameAdditionalSource(ctx,
        				Utils.even((scene.widthField % 256 + 4) / 2));
        final BitmapTextureAtlasSource srcAdditionalVert = BitmapLoader.getFrameAdditionalSource(ctx,
				Utils.even((scene.heightField % 256 + 4) / 2));
        
        // The width allows for the battery and the corner side by side, and the height for the
        // corner above a strip, each with 2 px gaps. Both totals are passed to
        // Utils.getPowerOfTwo.
        final int frameW = Utils.getPowerOfTwo(2 + srcBatery.getWidth() + 2 + srcCorner.getWidth() + 2),
                frameH = Utils.getPowerOfTwo(2 + srcCorner.getHeight() + 2 + srcAdditionalHor.getHeight() + 2);
        
        atlasStaff = scene.loadAtlas(frameW , frameH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        
        // These offsets are constants and are not derived from the measured source sizes. If any
        // of these images changes size, the offsets must be changed with it, or the regions will
        // overlap.
        texBatery = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(atlasStaff,  srcBatery, 124, 2, 2, 3);
        texFrameCorner = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasStaff, srcCorner, 2, 2);
        texFrameAddHor = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasStaff, srcAdditionalHor, 2, 124);
        texFrameAddVert = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasStaff, srcAdditionalVert, 120, 124);

        engine.getTextureManager().loadTextures(atlasStaff);
        
        // srcNumZero is digit 0 and is only used to measure the cell height. Each digit is loaded
        // again for its own region below.
        final BitmapTextureAtlasSource srcNumZero = BitmapLoader.getNumSource(ctx, 0),
                srcSlash = BitmapLoader.getNumCrossSource(ctx),
                srcSlashInv = BitmapLoader.getNumCrossSource(ctx, true);

        // The width sums to 256: a 50 px left column, ten 24 px digit cells with their offsets,
        // and padding. The height covers three rows of digits plus gaps.
        final int numsTexW = Utils.getPowerOfTwo(60+190+6),
                  numsTexH = Utils.getPowerOfTwo(srcNumZero.getHeight()*3+2+6);
        
        atlasNums = scene.loadAtlas(numsTexW, numsTexH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        
        // Digits sit on a 24 px column pitch from x = 50 and a 38 px row pitch, with a 2 px inset.
        // Digits 0 to 7 fill the first row and 8 and 9 start the second.
        texNumbers[0] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 0), 50+2, 0+2);
        texNumbers[1] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 1), 74+2, 0+2);
        texNumbers[2] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 2), 98+2, 0+2);
        texNumbers[3] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 3), 122+2, 0+2);
        texNumbers[4] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 4), 146+2, 0+2);
        texNumbers[5] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 5), 170+2, 0+2);
        texNumbers[6] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 6), 194+2, 0+2);
        texNumbers[7] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 7), 218+2, 0+2);

        texNumbers[8] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 8), 50+2, 38+2);
        texNumbers[9] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 9), 74+2, 38+2);
        
        // Inverted digits continue the second row from x = 98 and wrap into the third row. For
        // example, inverted 5 lands at 218 + 2 = 220, 38 + 2 = 40.
        if (scene.isColor) {
            texNumbersInv[0] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 0, true), 98+2, 38+2);
            texNumbersInv[1] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 1, true), 122+2, 38+2);
            texNumbersInv[2] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 2, true), 146+2, 38+2);
            texNumbersInv[3] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 3, true), 170+2, 38+2);
            texNumbersInv[4] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 4, true), 194+2, 38+2);
            texNumbersInv[5] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 5, true), 218+2, 38+2);
            
            texNumbersInv[6] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 6, true), 50+2, 76+2);
            texNumbersInv[7] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 7, true), 74+2, 76+2);
            texNumbersInv[8] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 8, true), 98+2, 76+2);
            texNumbersInv[9] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, BitmapLoader.getNumSource(ctx, 9, true), 122+2, 76+2);
        }

        // Both crosses share the left column, below the digit rows' x range: the plain cross at y
        // = 2 and the inverted one at y = 54.
        texCrossForNumber = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, srcSlash, 2, 2);
        texCrossForNumberInv = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasNums, srcSlashInv, 2, 54);
        
        engine.getTextureManager().loadTextures(atlasNums);
        
        // In color mode this array must have at least one entry, because colors[0] is read below.
        // Its length sets the box tile rows and the number of selectors.
        final int[] colors = scene.isColor ? scene.crossword.colors
        					: new int[] { ctx.getResources().getColor(R.color.stock) };
        
        final BitmapTextureAtlasSource srcBox = BitmapLoader.getBoxesSource(ctx, colors);
        
        final int boxesTexW = Utils.getPowerOfTwo(2 + srcBox.getWidth() + 2),
                boxesTexH = Utils.getPowerOfTwo(2 + srcBox.getHeight() + 2);
        atlasBoxes = scene.loadAtlas(boxesTexW, boxesTexH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        
        // The tiled region divides the box image evenly into 5 by colors.length + 1 cells. For
        // example, 3 colors give 4 rows of 5, or 20 tiles.
        texBox = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(atlasBoxes, srcBox, 2, 2, 5, colors.length + 1);
        
        engine.getTextureManager().loadTextures(atlasBoxes);
        
        // srcColorSelectorColor uses colors[0] only to measure one selector. The loop further down
        // loads a source for each color to place its region.
        final BitmapTextureAtlasSource srcUndo = BitmapLoader.getHudSource(ctx, "undo.png"),
        							   srcMenu = BitmapLoader.getHudSource(ctx, "menu.png"),
        							   srcArrowNums = BitmapLoader.getHudSource(ctx, "arrow_nums.png"),
       									   srcColorSelector = BitmapLoader.getHudSource(ctx, "color_selector.png"),
        							   srcQuestion = BitmapLoader.getHudSource(ctx, "question.png"),
        							   srcRing = BitmapLoader.getHudSource(ctx, "ring.png"),
        							   srcColorSelectorColor = BitmapLoader.getSelectorColorSource(ctx,
        									   scene.cameraSizeExt, colors[0]);
        
        // the row of color selectors is placed below the HUD buttons in color mode
        final int hudTexW = Utils.getPowerOfTwo(Math.max((srcRing.getWidth() + srcUndo.getWidth()) +
        													   srcColorSelector.getWidth(),
        										scene.isColor ? ((2 + srcColorSelectorColor.getWidth()) * colors.length)
        													  : 0)),
                   hudTexH = Utils.getPowerOfTwo((scene.isColor ? 2 + srcColorSelectorColor.getHeight() : 0)
                		                         + Math.max(srcRing.getHeight(),
                		                        		     srcMenu.getHeight() + srcQuestion.getHeight()
                		                        		     + srcUndo.getHeight()));
        
        // The ring fills the top left. Menu, question and undo are stacked in a column to its
        // right, and the color selector sits beside the menu. In color mode, a row of selectors
        // sits under the taller of the ring and that stack.
        atlasHud = scene.loadAtlas(hudTexW, hudTexH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        
        texMenu = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcMenu, srcRing.getWidth(), 0);
        texColorSelector = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcColorSelector,
        																		   srcRing.getWidth() + srcMenu.getWidth(),
        																		   0);
        
        texQuestion = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcQuestion,
        																	  srcRing.getWidth(), srcMenu.getHeight());
        // This placement assumes the color selector sits above the arrow in the column to the
        // right of the question. Its y is therefore the color selector's height.
        texArrowNums = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcArrowNums,
        																	   srcRing.getWidth() + srcQuestion.getWidth(),
        																	   srcColorSelector.getHeight());
        texUndo = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcUndo, 
        																  srcRing.getWidth() , srcMenu.getHeight() + srcQuestion.getHeight());
        texRing = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud, srcRing, 0, 0);
        if (scene.isColor) {
        	// The selector row starts 2 px below the taller of the ring and the button stack,
        	// matching the extra 2 px counted in hudTexH.
        	texSelectorColors = new TextureRegion[colors.length];
        	int x = 0;
        	int y = Math.max(srcRing.getHeight(),
        					srcMenu.getHeight() + srcQuestion.getHeight() + srcUndo.getHeight()) + 2;
        	for (int i = 0; i < texSelectorColors.length; i ++) {
        		final BitmapTextureAtlasSource srcSelectorColor
        				= BitmapLoader.getSelectorColorSource(ctx,
        													  scene.cameraSizeExt, colors[i]);
        		texSelectorColors[i] = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasHud,
        				srcSelectorColor,
        				x, y);
        		// Each selector advances x by its width plus a 2 px gap. For example, 4 selectors
        		// 40 px wide end at x = 168, the same value as the width term in hudTexW.
        		x += 2 + srcSelectorColor.getWidth();
        	}
        }
        
        // The HUD atlas is uploaded only after all of its regions, including the selector row,
        // have been placed.
        engine.getTextureManager().loadTextures(atlasHud);
    }
    
    /**
     * Frees the GPU resources made in the constructor: first the regions, including each entry of
     * the arrays, then the seven atlases.
     */
    public void onDestroy() {
        Unloader.unload(texField);
        Unloader.unload(texFieldNumHor);
        Unloader.unload(texFieldNumVert);
        Unloader.unload(texFieldCorner);
        Unloader.unload(texBorder);
        Unloader.unload(texFrame);
        Unloader.unload(texFrameAddHor);
        Unloader.unload(texFrameAddVert);
        Unloader.unload(texUndo);
        Unloader.unload(texCrossForNumberInv);
        Unloader.unload(texCrossForNumber);
        Unloader.unload(texRing);
        Unloader.unload(texFrameCorner);
        Unloader.unload(texMenu);
        Unloader.unload(texQuestion);
        Unloader.unload(texArrowNums);
        Unloader.unload(texColorSelector);
        
        Unloader.unload(texBox);
        Unloader.unload(texBatery);
        for (final TextureRegion texNumber : texNumbers) {
            Unloader.unload(texNumber);
        }
        for (final TextureRegion texNumberInv : texNumbersInv) {
            Unloader.unload(texNumberInv);
        }
        // texColors and texSelectorColors are null-checked because they are only created in color
        // mode, or not at all here.
        if (texColors != null) {
	        for (final TextureRegion texColor : texColors) {
	            Unloader.unload(texColor);
	        }
        }
        if (texSelectorColors != null) {
        	for (final TextureRegion texSelectorColor : texSelectorColors) {
        		Unloader.unload(texSelectorColor);
        	}
        }
        // The atlases go last, after every region that points into them has been unloaded.
        Unloader.unload(atlasBorder);
        Unloader.unload(atlasField);
        Unloader.unload(atlasFrame);
        Unloader.unload(atlasBoxes);
        Unloader.unload(atlasStaff);
        Unloader.unload(atlasNums);
        Unloader.unload(atlasHud);
    }
}
