package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

/**
 * Stand-in for the 2D engine's tiled sprite: one tile of its tiled region shows at a time, and the
 * sprite is one tile large.
 */
public class AnimatedSprite extends BaseSprite {
	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		this(pX, pY, pTiledTextureRegion, new RectangleVertexBuffer(GL11.GL_STATIC_DRAW, true));
	}

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion, pVertexBuffer);
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		((TiledTextureRegion) mTextureRegion).setCurrentTileIndex(pTileIndex);
	}
}
