package org.anddev.andengine.audio.music;

/**
 * Stand-in for the 2D engine's music manager. No sound device is opened, so it holds nothing.
 */
public class MusicManager {
}
