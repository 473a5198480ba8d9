package org.anddev.andengine.engine.options;

/**
 * Stand-in for the 2D engine's render settings. Nothing is rendered, so they are only recorded.
 */
public class RenderOptions {
	private boolean mDisableExtensionVertexBufferObjects;

	public RenderOptions disableExtensionVertexBufferObjects() {
		mDisableExtensionVertexBufferObjects = true;
		return this;
	}
}
