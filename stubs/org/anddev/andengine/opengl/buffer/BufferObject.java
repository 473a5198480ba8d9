package org.anddev.andengine.opengl.buffer;

/**
 * Stand-in for the 2D engine's GPU buffer (vertices or texture coordinates). With nothing drawn,
 * it holds no data.
 */
public class BufferObject {
}
