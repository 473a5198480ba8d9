package org.anddev.andengine.engine.options;

/**
 * Stand-in for the 2D engine's render settings. Nothing is rendered, so they change nothing.
 */
public class RenderOptions {
	public RenderOptions disableExtensionVertexBufferObjects() {
		return this;
	}
}
