package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

/**
 * Stand-in for the 2D engine with a frame-rate cap: its frames come at most pFramesPerSecond
 * times a second.
 */
public class LimitedFPSEngine extends Engine {
	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		mFrameIntervalMillis = 1000 / pFramesPerSecond;
	}
}
