package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.WakeLockOptions;
import org.anddev.andengine.entity.scene.Scene;

/**
 * Stand-in for the 2D engine's game activity. In onCreate it builds the engine (onLoadEngine),
 * sets a plain View as its content view in place of the render surface, then calls
 * onLoadResources, onLoadScene (whose scene the engine runs) and onLoadComplete. Touches on that
 * view go to the engine. onResume takes the wake lock, starts the engine's frames and calls
 * onResumeGame; onPause stops the frames, lets the wake lock go and calls onPauseGame.
 */
public abstract class BaseGameActivity extends Activity {
	private Engine mEngine;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();

		final EngineOptions engineOptions = mEngine.getEngineOptions();
		if (engineOptions.isFullscreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (engineOptions.getScreenOrientation() == EngineOptions.ScreenOrientation.PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		final View renderView = new View(this);
		renderView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
				return mEngine.onTouchEvent(pMotionEvent, pView.getWidth(), pView.getHeight());
			}
		});
		setContentView(renderView);

		onLoadResources();
		final Scene scene = onLoadScene();
		mEngine.setScene(scene);
		onLoadComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock(WakeLockOptions.SCREEN_ON);
		mEngine.onResume();
		onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.onPause();
		releaseWakeLock();
		onPauseGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.onPause();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public void onResumeGame() {
	}

	public void onPauseGame() {
	}

	/**
	 * No device power lock is taken; a subclass may keep the screen on in its own way.
	 */
	public void acquireWakeLock(final WakeLockOptions pWakeLockOptions) {
	}

	public void releaseWakeLock() {
	}

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();
}
