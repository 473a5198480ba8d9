package com.telralin.crossme.andengine;

import android.os.Handler;
import android.os.Looper;

import com.telralin.crossme.Main;

import org.anddev.andengine.engine.options.WakeLockOptions;

/**
 * Keeps the screen on while the player uses the game: each touch takes the wake lock (Main keeps
 * the screen on with a window flag) and lets it go again after KEEP_ON of no touches, so the
 * system's own screen timeout applies from then on. The instance made last is the one inst()
 * gives.
 */
public class Waker {
	/**
	 * Milliseconds without a touch before the screen may dim.
	 */
	private static final long KEEP_ON = 5 * 60 * 1000;

	private static Waker instance;

	private Main context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isAwake;

	public Waker(Main context) {
		this.context = context;
		instance = this;
	}

	public static Waker inst() {
		return instance;
	}

	/**
	 * May come from any thread; the window is changed on the UI thread.
	 */
	public void touch() {
		handler.post(wakeTask);
	}

	/**
	 * The activity has taken the wake lock on resume; the countdown starts again.
	 */
	public void onResume() {
		isAwake = true;
		handler.removeCallbacks(sleepTask);
		handler.postDelayed(sleepTask, KEEP_ON);
	}

	/**
	 * The activity lets the wake lock go on pause; nothing is left to count down.
	 */
	public void onPause() {
		isAwake = false;
		handler.removeCallbacks(wakeTask);
		handler.removeCallbacks(sleepTask);
	}

	public void onDestroy() {
		onPause();
		context = null;
		if (instance == this) instance = null;
	}

	private Runnable wakeTask = new Runnable() {
		@Override
		public void run() {
			if (context == null) return;
			if (!isAwake) {
				isAwake = true;
				context.acquireWakeLock(WakeLockOptions.SCREEN_ON);
			}
			handler.removeCallbacks(sleepTask);
			handler.postDelayed(sleepTask, KEEP_ON);
		}
	};

	private Runnable sleepTask = new Runnable() {
		@Override
		public void run() {
			if (context == null) return;
			isAwake = false;
			context.releaseWakeLock();
		}
	};
}
