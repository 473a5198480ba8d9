package org.anddev.andengine.opengl.vertex;

import org.anddev.andengine.opengl.buffer.BufferObject;

/**
 * Stand-in for the 2D engine's quad vertex buffer, which several sprites may share. Nothing is
 * drawn, so its size is not stored; each sprite keeps its own size.
 */
public class RectangleVertexBuffer extends BufferObject {
	public RectangleVertexBuffer(final int pDrawType, final boolean pManaged) {
	}

	public void update(final float pWidth, final float pHeight) {
	}
}
