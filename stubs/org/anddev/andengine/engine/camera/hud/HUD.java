package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

/**
 * Stand-in for the 2D engine's heads-up display: a scene in the camera's screen coordinates,
 * drawn over everything and asked first about every touch. The camera it is set on updates it.
 */
public class HUD extends Scene {
}
