package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

/**
 * Stand-in for the 2D engine's sprite, with its own or a shared vertex buffer.
 */
public class Sprite extends BaseSprite {
	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion) {
		this(pX, pY, pTextureRegion, new RectangleVertexBuffer(GL11.GL_STATIC_DRAW, true));
	}

	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion, final RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBuffer);
	}
}
