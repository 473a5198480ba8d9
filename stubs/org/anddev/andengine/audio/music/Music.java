package org.anddev.andengine.audio.music;

/**
 * Stand-in for the 2D engine's music track: whether it plays is kept as state; no sound is made,
 * so looping and volume change nothing.
 */
public class Music {
	private boolean mPlaying;

	Music() {
	}

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setLooping(final boolean pLooping) {
	}

	public void setVolume(final float pVolume) {
	}
}
