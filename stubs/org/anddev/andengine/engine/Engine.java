package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;
import org.anddev.andengine.input.touch.controller.SingleTouchController;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Stand-in for the 2D engine. There is no render or update thread: while resumed, the engine runs
 * its frames on the main Looper, a Handler posting the next frame one frame interval after the
 * last, so the Android clock (Robolectric's in tests) drives it.
 * <p>
 * A frame: the runnables queued with runOnUpdateThread before it started (one queued during the
 * frame waits for the next), the update handlers, the scene tree with its child scenes, the camera
 * (which updates its HUD), the textures asked for, and then a draw pass over what is visible
 * (scene, then HUD) with a GL10 that does nothing.
 * <p>
 * Touches on the render view are handled at once on the main thread: in camera-scene coordinates
 * by the HUD first, then, moved into the scene through the camera, by the scene.
 */
public class Engine implements ITouchController.ITouchEventCallback {
	/**
	 * A GL10 whose every call does nothing and answers zero.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
		@Override
		public Object invoke(final Object pProxy, final Method pMethod, final Object[] pArguments) {
			final Class<?> type = pMethod.getReturnType();
			return (type.isPrimitive() && type != void.class) ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
	});

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager;
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ITouchController mTouchController = new SingleTouchController();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;
	protected long mFrameIntervalMillis = 1000 / 60;
	private int mSurfaceViewWidth;
	private int mSurfaceViewHeight;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				final long now = SystemClock.uptimeMillis();
				final float secondsElapsed = (now - mLastTick) / 1000f;
				mLastTick = now;
				onTickUpdate(secondsElapsed);
				mHandler.postDelayed(this, mFrameIntervalMillis);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}

	public void setTouchController(final ITouchController pTouchController) {
		mTouchController = pTouchController;
	}

	/**
	 * Queues pRunnable for the start of the next frame; any thread may call it.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	public void onResume() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.post(mFrame);
		}
	}

	public void onPause() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	protected void onTickUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}

		for (final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			updateHandler.onUpdate(pSecondsElapsed);
		}

		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		final Camera camera = getCamera();
		camera.onUpdate(pSecondsElapsed);

		mTextureManager.updateTextures();

		if (mScene != null) {
			camera.onApplySceneMatrix(GL);
			mScene.onDraw(GL, camera);
		}
		if (camera.getHUD() != null) {
			camera.onApplyCameraSceneMatrix(GL);
			camera.getHUD().onDraw(GL, camera);
		}
	}

	/**
	 * Takes a touch on the render view, whose size is given, in view pixels.
	 */
	public boolean onTouchEvent(final MotionEvent pMotionEvent, final int pViewWidth, final int pViewHeight) {
		mSurfaceViewWidth = pViewWidth;
		mSurfaceViewHeight = pViewHeight;
		return mTouchController.onHandleMotionEvent(MotionEvent.obtain(pMotionEvent), this);
	}

	/**
	 * Handles one pointer's event, given in view pixels. Through the resolution policy they become
	 * camera-scene coordinates (taken as they are while the view has no size yet).
	 */
	@Override
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final Camera camera = getCamera();
		if (mSurfaceViewWidth > 0 && mSurfaceViewHeight > 0) {
			final float[] surface = mEngineOptions.mResolutionPolicy.getSurface(mSurfaceViewWidth, mSurfaceViewHeight);
			pTouchEvent.set((pTouchEvent.getX() - surface[0]) * (camera.mMaxX - camera.mMinX) / surface[2], (pTouchEvent.getY() - surface[1]) * (camera.mMaxY - camera.mMinY) / surface[3]);
		}
		if (camera.getHUD() != null && camera.getHUD().onSceneTouchEvent(pTouchEvent)) {
			return true;
		}
		if (mScene == null) {
			return false;
		}
		camera.convertCameraSceneToSceneTouchEvent(pTouchEvent);
		return mScene.onSceneTouchEvent(pTouchEvent);
	}
}
