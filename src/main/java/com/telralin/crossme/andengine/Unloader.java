package com.telralin.crossme.andengine;

import com.telralin.crossme.Main;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Releases what the engine holds for textures, regions and shapes: atlases through the engine's
 * texture manager, buffers through the buffer manager. Every overload accepts null. The instance
 * made by Main gives access to the engine until onDestroy; atlases given after that are left.
 */
public class Unloader {
	private static Engine engine;

	public Unloader(Main context) {
		engine = context.getEngine();
	}

	public void onDestroy() {
		engine = null;
	}

	public static void unload(BitmapTextureAtlas atlas) {
		if (atlas != null && engine != null) {
			engine.getTextureManager().unloadTexture(atlas);
		}
	}

	/**
	 * Also covers tiled regions.
	 */
	public static void unload(TextureRegion region) {
		if (region != null) {
			BufferObjectManager.getActiveInstance().unloadBufferObject(region.getTextureBuffer());
		}
	}

	public static void unload(RectangularShape shape) {
		if (shape != null) {
			BufferObjectManager.getActiveInstance().unloadBufferObject(shape.getVertexBuffer());
		}
	}

	public static void unload(BaseSprite sprite) {
		unload(sprite, true);
	}

	/**
	 * With withRegion false the sprite's region is kept, for regions that other sprites share.
	 */
	public static void unload(BaseSprite sprite, boolean withRegion) {
		if (sprite != null) {
			unload((RectangularShape) sprite);
			if (withRegion) unload(sprite.getTextureRegion());
		}
	}
}
