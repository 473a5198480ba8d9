/*
 * Loads the shared textures for a scene: background, dialog paper and header, button frame and
 * corner, and the complete and new markers. Each one takes the same path: a BitmapLoader source
 * sized from the camera, an atlas from the scene's loadAtlas with sides from getPowerOfTwo,
 * regions cut from the source, then loading into the engine's texture manager. Other classes such
 * as Button read the public region and atlas fields after construction. onDestroy unloads them and
 * drops the context and engine.
 */
package com.telralin.crossme.andengine;

import com.telralin.crossme.Main;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.dialogs.DialogScene;
import com.telralin.crossme.utils.Utils;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Loader {
	/**
	 * texDialogPaper is a deep copy of this region over the same atlas.
	 */
	public TextureRegion texPaper;
	public TextureRegion texDialogPaper;
	public TextureRegion texDialogHeader;
	public TextureRegion texScrollArrow;
	public BitmapTextureAtlas atlasDialogPaper;
	public BitmapTextureAtlas atlasDialogHeaders;	

	public TextureRegion texBg;
	public BitmapTextureAtlas atlasBg;

	public TextureRegion texButtonFrame, texButtonCorner;
	public BitmapTextureAtlas atlasButtonFrame, atlasButtonCorner;

	public TextureRegion texComplete, texNew;
	public BitmapTextureAtlas atlasStaff;
	public TextureRegion texShare;
	
	protected int cameraWidth; 
	protected int cameraHeight;
	/**
	 * Shorter camera side, which sizes the dialog paper and header; cameraSizeExt is that value
	 * passed through getExtSize and sizes the button pieces and markers.
	 */
	protected int cameraSize;
	protected int cameraSizeExt; 
	private Main context;
	public Engine engine;
	
	public Loader(Main context, BaseScene scene) {
		this.context = context;
		this.engine = context.getEngine();		
		this.cameraWidth = context.cameraWidth;
		this.cameraHeight = context.cameraHeight;
		this.cameraSize = Math.min(cameraWidth, cameraHeight);

		this.cameraSizeExt = Utils.getExtSize(context, cameraSize);
		
		// Static side effect: the dialog width is reset to the shorter camera side each time a
		// Loader is built.
		DialogScene.DIALOG_WIDTH = this.cameraSize;
		
		// All textures load inside the constructor, so the public fields are set once it returns.
		loadTextures(scene);
	}
	
	public void onDestroy() {		
		Unloader.unload(texPaper);
		Unloader.unload(texDialogPaper);
		Unloader.unload(texDialogHeader);
		Unloader.unload(texScrollArrow);

		Unloader.unload(atlasDialogPaper);
		Unloader.unload(atlasDialogHeaders);

		Unloader.unload(texBg);
		Unloader.unload(atlasBg);

		Unloader.unload(texButtonFrame);
		Unloader.unload(atlasButtonFrame);
		Unloader.unload(texButtonCorner);
		Unloader.unload(atlasButtonCorner);

		Unloader.unload(texComplete);		
		Unloader.unload(texNew);
		Unloader.unload(atlasStaff);
		
		context = null;
		engine = null;
	}
	
	private void loadTextures(BaseScene scene) {
		loadBgTexture(scene);
		loadPaperTexture(scene);
		loadButtonTexture(scene);
		loadComplete(scene);
	}

	private void loadPaperTexture(BaseScene scene) {
		BitmapTextureAtlasSource bitmapTextureAtlasSource = BitmapLoader.getPaperSource(context, cameraSize);
		int powW = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getWidth());
		int powH = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());
		atlasDialogPaper = scene.loadAtlas(powW, powH,
				TextureOptions.REPEATING_NEAREST_PREMULTIPLYALPHA);
		texPaper = BitmapTextureAtlasTextureRegionFactory.createFromSource(
				atlasDialogPaper, bitmapTextureAtlasSource, 0, 0);
		// A deep copy, so the dialog region can be resized without changing texPaper.
		texDialogPaper = texPaper.deepCopy();
		this.engine.getTextureManager().loadTextures(atlasDialogPaper);
		
		bitmapTextureAtlasSource = BitmapLoader.getDialogHeaderSource(
				context, cameraSize);
		powW = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getWidth());
		powH = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());		
		atlasDialogHeaders = scene.loadAtlas(powW, powH,
				BitmapTexture.BitmapTextureFormat.RGB_565, TextureOptions.BILINEAR);
		texDialogHeader = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(atlasDialogHeaders,
						bitmapTextureAtlasSource, 0, 0);
		this.engine.getTextureManager().loadTextures(atlasDialogHeaders);
	}

	private void loadBgTexture(BaseScene scene) {
		// The background is a square of the longer screen side, capped at 1024; other textures use
		// the shorter side.
		BitmapTextureAtlasSource bitmapTextureAtlasSource = BitmapLoader.getBgSource(context, cameraWidth, cameraHeight);
		
		int powW = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getWidth());
		int powH = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());
		
		atlasBg = scene.loadAtlas(
				powW, powH, BitmapTexture.BitmapTextureFormat.RGB_565, TextureOptions.NEAREST);
		atlasBg.disableClean();
		texBg = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(atlasBg, bitmapTextureAtlasSource, 0, 0);
		this.engine.getTextureManager().loadTextures(atlasBg);
	}
	
	private void loadButtonTexture(BaseScene scene) {
		// The frame atlas repeats, so Button can widen the frame region past the image width and
		// have it tile.
		BitmapTextureAtlasSource bitmapTextureAtlasSource = BitmapLoader.getButtonFrameSource(context, cameraSizeExt);
		int powW = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getWidth());
		int powH = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());		
		atlasButtonFrame = scene.loadAtlas(powW, powH,
				TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		texButtonFrame = BitmapTextureAtlasTextureRegionFactory.createFromSource(
				atlasButtonFrame, bitmapTextureAtlasSource, 0, 0);
		this.engine.getTextureManager().loadTextures(atlasButtonFrame);
		
		bitmapTextureAtlasSource = BitmapLoader.getButtonCornerSource(context, cameraSizeExt);
		powW = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getWidth());
		powH = Utils.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());		
		atlasButtonCorner = scene.loadAtlas(powW, powH,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		texButtonCorner = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(atlasButtonCorner, bitmapTextureAtlasSource, 0, 0);
		this.engine.getTextureManager().loadTextures(atlasButtonCorner);		
	}

	private void loadComplete(BaseScene scene) {
		int cell = cameraSizeExt;
		// Each marker cell is a tenth of four fifths of the extended size, in integer steps: 720
		// gives (720 - 144) / 10 = 57.
		cell = (cell - cell / 5) / 10;
		BitmapTextureAtlasSource bitmapTextureAtlasSource = BitmapLoader
				.getCompleteSource(context, cell);
		BitmapTextureAtlasSource bitmapTextureAtlasSourceNew = BitmapLoader.getNewSource(
				context, cell);
		// Both markers share one atlas side by side, so its width covers their summed widths; the
		// height is taken from the complete image alone.
		int powW = Utils
				.getPowerOfTwo(bitmapTextureAtlasSource.getWidth()
						+ bitmapTextureAtlasSourceNew.getWidth());
		int powH = Utils
				.getPowerOfTwo(bitmapTextureAtlasSource.getHeight());
		atlasStaff = scene
				.loadAtlas(powW, powH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		int offset = 0;
		texComplete = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(atlasStaff, bitmapTextureAtlasSource, offset, 0);
		// The new marker starts right after the complete marker's width, so the two regions do not
		// overlap.
		offset += bitmapTextureAtlasSource.getWidth();
		texNew = BitmapTextureAtlasTextureRegionFactory.createFromSource(
				atlasStaff, bitmapTextureAtlasSourceNew, offset, 0);
		this.engine.getTextureManager().loadTextures(atlasStaff);
	}
}
