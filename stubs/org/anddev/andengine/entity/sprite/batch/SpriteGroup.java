package org.anddev.andengine.entity.sprite.batch;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for the 2D engine's sprite batch: a group of sprites from one atlas, each drawn with
 * its own transform, alpha and visibility. With nothing drawn it is a plain group; the atlas and
 * the capacity would size the batch.
 */
public class SpriteGroup extends Entity {
	public SpriteGroup(final BitmapTextureAtlas pBitmapTextureAtlas, final int pCapacity) {
	}
}
