package org.anddev.andengine.opengl.buffer;

/**
 * Stand-in for the 2D engine's GPU buffer registry. There is no GPU memory to free, so unloading
 * a buffer only lets it go.
 */
public class BufferObjectManager {
	private static final BufferObjectManager INSTANCE = new BufferObjectManager();

	public static BufferObjectManager getActiveInstance() {
		return INSTANCE;
	}

	public void unloadBufferObject(final BufferObject pBufferObject) {
	}
}
