/*
 * Shows one puzzle grid and runs it from loading to completion. `load()` sizes the grid from the
 * crossword, builds the sprites and controls, and sets up the camera. `onReady()` then restores
 * the saved boxes and either arms touch, periodic saving and restore of the camera, or goes
 * straight to the completed view for a solved puzzle. Touches pass through `onSceneTouchEvent`
 * into the controls, the scroll and pinch detectors, and a fling that runs on the UI-thread
 * handler. `saveCrossword` is shared by the timer thread, `onPause` and `onDestroySafely`, and is
 * synchronized with the sprite teardown.
 */
package com.telralin.crossme.scenes.game;

import android.graphics.Point;
import android.os.Handler;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.andengine.GradCamera;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.MenuScene;
import com.telralin.crossme.scenes.dialogs.GameContinueDialogScene;
import com.telralin.crossme.scenes.dialogs.GameMenuDialogScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.input.touch.detector.PinchZoomDetector;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.detector.ScrollDetector;
import org.anddev.andengine.input.touch.detector.SurfaceScrollDetector;

public class GameScene extends BaseScene implements Scene.IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener, PinchZoomDetector.IPinchZoomDetectorListener {
	
	/**
	 * A block of five boxes spans 256 units, so one box is 51.2. The layout sums in `load()`
	 * instead count 50 per leftover box plus 3.
	 */
	public static final int SIZE_BLOCK = 256;
	public static final int SIZE_BORDER = 64;
	public static final int SIZE_BOX_A = 50;
	public static final float SIZE_BOX = SIZE_BLOCK / 5.0f;
	
	/**
	 * Includes the number columns, counted twice when `isDoublingNums` is set.
	 */
	protected int hCount; // columns
	protected int vCount; // rows
	protected int hNumCount;
	protected int vNumCount;
	protected int hBoxCount;
	protected int vBoxCount;
	protected int widthBoxes;
	protected int heightBoxes;
	protected int widthNums;
	protected int heightNums;
	protected int widthField;
	protected int heightField;
	protected int boxCount;
	public GameSceneSprites sprites;
	public float sceneWidth;
	public float sceneHeight;
	
	protected float zoomMin;
	protected float zoomMax;
	protected float zoomFactor;
	
	protected boolean isDoublingNums;
	protected boolean isZoomByVolumeButtons;
	
	/**
	 * While set, `completeCrossword` does nothing and `onDestroySafely` checks completion itself;
	 * `checkXLine` and `checkYLine` clear it.
	 */
	protected boolean isCheckCompleteSkipped;
	/**
	 * When false, scrolling, pinch zoom and flings are ignored; every `ACTION_UP` handled in
	 * `onTouchEvent` sets it back to true.
	 */
	protected boolean isScroll = true;
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private static final int TOUCH_MODE_REST = -1;
	private static final int TOUCH_MODE_DOWN = 0;
	private static final int TOUCH_MODE_SCROLL = 1;
	private static final int TOUCH_MODE_FLING = 2;
	
	public static final int DELAY_SAVE = 60000;
	
	protected boolean isTutorial;
	
	protected boolean isColor;
	
	/**
	 * One flag per pointer id 0 and 1, recording whether its down was seen; moves and ups without
	 * a prior down are dropped.
	 */
	private boolean[] isDown = new boolean[2];
	protected int sizeTouch = Utils.getDIP(20.0);
	
	
	private VelocityTracker mVelocityTracker;
	
	/**
	 * While `FLING`, an up does not re-enable the camera bounds check, and `flingTask` returns
	 * this to `REST` when the fling ends.
	 */
	private int touchMode = TOUCH_MODE_REST;
	/**
	 * Camera centre in zoomed pixels at finger lift; `flingTask` adds the scroller offset, times
	 * the direction, to it.
	 */
	private int scrollStartFlingY;
	private int scrollStartFlingX;
	private int flingXDir;
	private int flingYDir;
	
	private Timer timerSave;
	
	private Point startPoint = new Point();
	/**
	 * Created through `runOnUiThread`, so the fling callbacks it posts run on the UI thread.
	 */
	Handler handler;
	GameControls controls;
	private Scroller scroller;
	
	public Crossword crossword;
	protected boolean isSolved;
	protected boolean isCompleted;
	protected boolean isLoaded;
	private Slashes slashes;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public GameScene(BaseScene parent, int id) {
		// The game takes the parent's full area.
		super(parent, 0, 0, parent.width, parent.height);
		
		crossword = CrossMe.cw.getCrossword(id);
		// The saved solved flag decides in `load()` whether controls are made and whether
		// `onReady` goes straight to completion.
		isSolved = Preferences.getSolved(context, id);
		isColor = CrossMe.isColor();
		scroller = new Scroller(context);
		
		scrollDetector = new SurfaceScrollDetector(this);
		try {
			// If multi-touch is unavailable the constructor throws and `pinchZoomDetector` stays
			// null.
			pinchZoomDetector = new PinchZoomDetector(this);
		} catch (MultiTouchException e) {
			e.printStackTrace();
		}
		
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler = new Handler();
			}
		});
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSceneStart() {

	}
	
	public void setCheckSkipped(boolean value) {
		isCheckCompleteSkipped = value;
	}
	
	/**
	 * A restore marker other than -1 means a saved camera exists, and it is applied before
	 * `Slashes` checks every line synchronously against the already loaded boxes.
	 */
	public void onLoad() {
		if (Preferences.getNeedToRestoreGame(context) != -1) {
			camera.setZoomFactor(Preferences.getRestoredZoom(context));
			camera.setCenter(Preferences.getRestoredOffsetX(context), Preferences.getRestoredOffsetY(context));
		}
		
		slashes = new Slashes(this);
		slashes.checkAllLinesInCurrentThread();
	}
	
	@Override
	public void updateSize(int x, int y, int width, int height) {
		super.updateSize(x, y, width, height);
		// The axis that limits the fit sets the minimum zoom; for a scene of 1000x500 on an
		// 800x600 screen, 2 > 1.33, so `zoomMin` = 800/1000 = 0.8.
		if ((sceneWidth / sceneHeight) > (float) width / height) {
			zoomMin = width / sceneWidth;
		} else {
			zoomMin = height / sceneHeight;
		}
		// Recentres on the position cached by scrolling or by the bounds listener.
		camera.setCenter(cameraCenterX, cameraCenterY);
		camera.setZoomBounds(zoomMin, zoomMax);
		camera.setBoundsCheckEnabled(true);
		sprites.updatePosition();
		if (hasChildScene()) {
			getChildScene().updateSize(x, y, width, height);
		}
		if (isCompleted) {
			// The completed view frames the boxes alone plus half a block, with the same sizing as
			// in `prepareToComplete`.
			float widthC = hBoxCount * SIZE_BOX + SIZE_BLOCK / 2;
			float heightC = vBoxCount * SIZE_BOX + SIZE_BLOCK / 2;
			if (widthC / heightC > (float) width / height) {
				zoomMin = width / widthC;
			} else {
				zoomMin = height / heightC;
			}
			// The same extra margin as at the completion.
			zoomMin /= 1.2f;
			camera.setBoundsCheckEnabled(true);
			
			camera.setZoomFactor(zoomMin);
			camera.setCenter(camera.determineBoundedXByOne(), camera.determineBoundedYByOne());
			// The dialog shown at the completion, or the one that followed it, stays.
			if (!hasChildScene()) {
				if (isSolved) {
					showDialogScene(new GameContinueDialogScene(this, crossword.id, GameContinueDialogScene.TYPE_MENU), false);
				} else {
					showDialogScene(new GameContinueDialogScene(this, crossword.id), false);
				}
			}
		}
	}
	
	/**
	 * Forwards the event to the controls first, then feeds the velocity tracker, which is obtained
	 * lazily and recycled on every up.
	 */
	public void onTouchEvent(TouchEvent pSceneTouchEvent) {
		if (controls != null) {
			controls.onTouchEvent(pSceneTouchEvent);
		}
		
		if (mVelocityTracker == null) {
	        mVelocityTracker = VelocityTracker.obtain();
	    }
		
		mVelocityTracker.addMovement(pSceneTouchEvent.getMotionEvent());
		
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				touchMode = TOUCH_MODE_DOWN;
				handler.removeCallbacks(flingTask);
				// Kept in zoomed pixels so it compares directly with the fling start on lift.
				startPoint.set((int)(camera.getCenterX() * camera.getZoomFactor()), (int)(camera.getCenterY() * camera.getZoomFactor()));
				break;
			
			case TouchEvent.ACTION_UP:
				if (isScroll && scrollDetector.isEnabled() && !controls.isLongSelect) {
					touchMode = TOUCH_MODE_FLING;
					
					// Velocity in pixels per 500 ms, capped at 500 times the zoom.
					mVelocityTracker.computeCurrentVelocity(500, 500 * camera.getZoomFactor());
			        scrollStartFlingX = (int) (camera.getCenterX() * camera.getZoomFactor());
			        // The sign lives in `flingXDir`, so the scroller, bounded to 0..`MAX_VALUE`,
			        // works on a distance. For example, if the centre went from 400 to 300 with
			        // finger velocity +200, the direction is -1 and the start speed is 200, and
			        // `flingTask` keeps moving left.
			        if (scrollStartFlingX < startPoint.x) {
			        	flingXDir = -1;
			        } else {
			        	flingXDir = 1;
			        }
			        final int initialVelocityX = flingXDir * -(int) mVelocityTracker.getXVelocity();
					scrollStartFlingY = (int) (camera.getCenterY() * camera.getZoomFactor());
			        if (scrollStartFlingY < startPoint.y) {
			        	flingYDir = -1;
			        } else {
			        	flingYDir = 1;
			        }
			        final int initialVelocityY = flingYDir * -(int) mVelocityTracker.getYVelocity();
			        // The limits are 0..`MAX_VALUE`, so the fling ends only when the scroller's
			        // own deceleration stops it.
			        scroller.fling(0, 0, initialVelocityX, initialVelocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
					handler.post(flingTask);
				}
				if (mVelocityTracker != null) {
			        mVelocityTracker.recycle();
			        mVelocityTracker = null;
			    }
				isScroll = true;
				break;
		}
		
	}
	
	public void onUndo() {
		if (controls != null) {
			controls.onUndo();
		}
	}
	
	public void onHudTouch() {
		if (controls != null) {
			controls.onHudTouch();
		}
	}
	
	/**
	 * After a reset every line's slash state is recomputed.
	 */
	public void onReset() {
		slashes.checkAllLines();
	}
	
	@Override
	public void clearChildScene() {
		// The HUD hidden by `onMenu` and on completion comes back when a dialog closes.
		super.clearChildScene();
		if (sprites != null) {
			sprites.setHudVisible(true);
		}
	}
	
	/**
	 * Back goes to an open dialog, else to the puzzle list of the level, in a menu as wide as the
	 * shorter side.
	 */
	@Override
	public void onBack() {
		if (hasChildScene()) {
			getChildScene().onBack();
		} else if (parent != null) {
			// For an 800x480 scene, `w` is 480 and the menu starts at x = 160.
			int w = Math.min(width, height);
			parent.changeScene(new MenuScene(parent, (width - w) / 2, 0, w, height, MenuScene.MODE_CROSSWORDS, crossword.level));
		}
	}
	
	/**
	 * The Menu key opens the game menu as the HUD menu button does, while no dialog is open and
	 * the puzzle is not finished.
	 */
	@Override
	public void onMenu() {
		if (!hasChildScene() && !isCompleted && sprites != null) {
			sprites.setHudVisible(false);
			showDialogScene(new GameMenuDialogScene(this, crossword.id));
		}
	}
	
	/**
	 * An unfinished game is saved with its zoom and centre, and MainScene reopens it if the
	 * process is killed in the background. Leaving the game disarms this in onDestroySafely.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (controls != null) {
			if (!isTutorial) {
				// The marker written last is what `onLoad` checks to apply the saved zoom and
				// centre.
				saveCrossword();
				Preferences.setRestoredZoom(context, camera.getZoomFactor());
				Preferences.setRestoredOffsetX(context, camera.getCenterX());
				Preferences.setRestoredOffsetY(context, camera.getCenterY());
				Preferences.setNeedToRestoreGame(context, crossword.id);
			}
			controls.onPause();
		}
	}


	@Override
	public void load() {
		
		pauseMusic();
		
		RandomCrossword rand;
		// A random puzzle with no boxes yet is generated before any size is read from it.
		if (crossword.name == R.string.random && crossword.hBoxCount == 0) {
			rand = (RandomCrossword) crossword;
			rand.makeCrossword(context);
		}
		
		// This local shadows the field and only decides number doubling. A grid 30 boxes wide is
		// 1536 units; on an 800-wide screen that is 0.52, below 0.65, so the user preference
		// applies.
		float sceneWidth = crossword.hBoxCount * SIZE_BOX;
		float sceneHeight = crossword.vBoxCount * SIZE_BOX;
		float zoomTmp;
		if ((sceneWidth / sceneHeight) > (float) width / height) {
			zoomTmp = width / sceneWidth;
		} else {
			zoomTmp = height / sceneHeight;
		}
		if (zoomTmp < 0.65f) {
			isDoublingNums = Preferences.getDoublingNumbers(context);
		} else {
			isDoublingNums = false;
		}
		
		isZoomByVolumeButtons = Preferences.getZoomByVolumeButtons(context);
		
		hBoxCount = crossword.hBoxCount;
		hNumCount = crossword.hNumCount;
		// For example, 10 boxes and 4 number columns with doubling give 18 columns.
		hCount = hBoxCount + hNumCount * (isDoublingNums ? 2 : 1);
		vBoxCount = crossword.vBoxCount;
		vNumCount = crossword.vNumCount;
		vCount = vBoxCount + vNumCount * (isDoublingNums ? 2 : 1);
		
		// Full blocks count 256 and the rest 50 each plus 3; 12 boxes give 2*256 + 2*50 + 3 = 615.
		widthBoxes = (hBoxCount / 5) * SIZE_BLOCK;
		if (hBoxCount % 5 != 0) {
			widthBoxes += (hBoxCount % 5) * SIZE_BOX_A + 3;
		}
		heightBoxes = (vBoxCount / 5) * SIZE_BLOCK;
		if (vBoxCount % 5 != 0) {
			heightBoxes += (vBoxCount % 5) * SIZE_BOX_A + 3;
		}
		widthNums = (hNumCount / 5) * SIZE_BLOCK;
		if (hNumCount % 5 != 0) {
			widthNums += (hNumCount % 5) * SIZE_BOX_A + 3;
		}
		heightNums = (vNumCount / 5) * SIZE_BLOCK;
		if (vNumCount % 5 != 0) {
			heightNums += (vNumCount % 5) * SIZE_BOX_A + 3;
		}
		this.boxCount = hBoxCount * vBoxCount;
		sprites = new GameSceneSprites(this);
		
		// A solved puzzle gets no controls, which is why the other methods null-check `controls`.
		if (!isSolved) controls = new GameControls(this);
		
		// The camera needs the sizes above; `onReady` then fills the sprites from saved data.
		setCamera();
		onReady();
	}
	
	protected void onReady() {
		// Boxes are restored before `onLoad` so the initial line check sees them.
		loadCrossword();
		
		if (!isSolved) {
			setOnSceneTouchListener(this);
			startSaveTimer();
			onLoad();
			// Keeps the cached centre used by `updateSize` current whenever the camera is pulled
			// back into bounds.
			camera.setOnEnsureInBoundsListener(new GradCamera.OnEnsureInBoundsListener() {
				@Override
				public void onEnsureInBounds() {
					cameraCenterX = camera.getCenterX();
					cameraCenterY = camera.getCenterY();
					sprites.checkNumbersArrows();
					if (sprites.isNumbersTopVisible) {
						sprites.hideNumbersTop();
					}
					if (sprites.isNumbersLeftVisible) {
						sprites.hideNumbersLeft();
					}
				}
			});
		} else {
			prepareToComplete();
		}
	}
	
	/**
	 * The first save comes 60 s after the start and then every 60 s, on the timer's own thread.
	 */
	private void startSaveTimer() {
		if (timerSave != null)
			timerSave.cancel();
		timerSave = new Timer();
		timerSave.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				saveCrossword();
			}
		}, DELAY_SAVE, DELAY_SAVE);
	}
	
	private void cancelSaveTimer() {
		if (timerSave != null)
			timerSave.cancel();
	}
	
	private float cameraCenterX;
	private float cameraCenterY;
	
	
	/**
	 * True only when every slash sprite is visible; an empty list counts as complete.
	 */
	public boolean isComplete() {
		for (Sprite sprite : getSlashes()) {
			if (!sprite.isVisible()) return false;
		}
		return true;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public void onDestroySafely() {
		// Clearing the marker keeps a deliberate exit from being reopened as a saved game.
		Preferences.setNeedToRestoreGame(context, -1);
		handler.removeCallbacks(flingTask);
		camera.setOnEnsureInBoundsListener(null);
		// The fling callbacks and the bounds listener are removed before the camera is locked and
		// reset, so neither moves the camera afterwards.
		camera.lock();
		camera.reset();
		cancelSaveTimer();
		saveCrossword();
		// A finished random puzzle loses its saved data and solved flag, and a new one is
		// generated for the next visit.
		if (isCompleted && crossword.name == R.string.random) {
			Preferences.removeRandomCrosswordData(context, crossword.id);
			Preferences.setSolved(context, crossword.id, false);
			RandomCrossword rand = (RandomCrossword) crossword;
			rand.makeCrossword(context);
		}
		// When completion was never checked during play, it is judged here from the slashes and
		// stored.
		if (isCheckCompleteSkipped) {
			if (isComplete()) {
				Preferences.setLastGame(context, -1);
				Preferences.setSolved(context, crossword.id, true);
			}
		}
		// A periodic save that is still running finishes before the sprites go.
		synchronized (this) {
			if (sprites != null) {
				sprites.onDestroy();
				sprites = null;
			}
		}
		if (controls != null) {
			controls.onDestroy();
		}
		if (slashes != null) {
			slashes.onDestroy();
			slashes = null;
		}
		super.onDestroySafely();
	}
	
	/**
	 * Repeats every 30 ms while the scroller runs, turning its offset back into scene coordinates
	 * by dividing by the zoom; at the end it restores the bounds check and rest mode. Once
	 * `context` is null it does nothing.
	 */
	private Runnable flingTask = new Runnable() {
		
		@Override
		public void run() {
			if (context != null) {
				boolean isFlinging = scroller.computeScrollOffset();
				if (isFlinging) {
					float y = scrollStartFlingY + scroller.getCurrY() * flingYDir;
					float x = scrollStartFlingX + scroller.getCurrX() * flingXDir;
					float zoom = camera.getZoomFactor();
					camera.setCenter(x / zoom, y / zoom);
					handler.postDelayed(flingTask, 30);
				} else {
					camera.setBoundsCheckEnabled(true);
					touchMode = TOUCH_MODE_REST;
				}
			}
		}
	};
	
	
	private void prepareToComplete() {
		// Set first, so `updateSize` rebuilds the completed view from here on.
		isCompleted = true;
		if (controls != null) {
			controls.completeLast();
			controls = null;
		}
		
		sprites.numGroupLeft.setVisible(false);
		sprites.numGroupTop.setVisible(false);
		if (sprites.numGroupLeftBg != null) sprites.numGroupLeftBg.setVisible(false);
		if (sprites.numGroupTopBg != null) sprites.numGroupTopBg.setVisible(false);
		Box box;
		
		int length = sprites.boxes.getChildCount();
		for (int i = 0; i < length; i++) {
			box = ((Box)sprites.boxes.getChild(i));
			// Every box with a non-zero state is shown as state 2, without saving.
			if (box.state != 0) {
				box.setStateWithoutSave(2);
			}
		}
		sprites.hideInfo();
		setOnSceneTouchListener(null);
		sprites.setHudVisible(false, true);
		
		// The camera now stays within the box area, leaving out the number areas.
		camera.setBounds(hNumCount * SIZE_BOX, (hNumCount + hBoxCount) * SIZE_BOX, vNumCount * SIZE_BOX, (vNumCount + vBoxCount) * SIZE_BOX);
		camera.setOnEnsureInBoundsListener(null);
		
		float width = hBoxCount * SIZE_BOX + SIZE_BLOCK / 2;
		float height = vBoxCount * SIZE_BOX + SIZE_BLOCK / 2;
		if (width / height > (float) this.width / this.height) {
			zoomMin = this.width / width;
		} else {
			zoomMin = this.height / height;
		}

		// Adds a margin by zooming out further; a fit of 0.6 becomes 0.5.
		zoomMin /= 1.2f;
		camera.setBoundsCheckEnabled(true);
		// A puzzle already solved on opening jumps to the final zoom, while one just finished
		// zooms there in steps.
		if (isSolved) {
			camera.setZoomFactor(zoomMin);
			showDialogScene(new GameContinueDialogScene(this, crossword.id, GameContinueDialogScene.TYPE_MENU), false);
			camera.setCenter(camera.determineBoundedXByOne(), camera.determineBoundedYByOne());
		} else {
			showDialogScene(new GameContinueDialogScene(this, crossword.id), false);
			camera.setStepZoomFactor(zoomMin);
		}
	}
	
	/**
	 * Stores the solved state right away but runs `prepareToComplete` on the engine's update
	 * thread, since it changes entities and camera bounds.
	 */
	protected void completeCrossword() {
		if (!isCheckCompleteSkipped) {
			cancelSaveTimer();
			Preferences.setLastGame(context, -1);
			Preferences.setSolved(context, crossword.id, true);
			engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					prepareToComplete();
				}
			});
		}
	}
	
	protected int getBox(float x, float y) {
		return getBox((int) x, (int) y);
	}
	
	/**
	 * Scene point to box index as row * `hBoxCount` + column, or a negative code: -4 left of the
	 * boxes (checked first), -1 above, -2 right, -3 below. With `widthNums` 306 and `heightNums`
	 * 256, the point (400,300) gives 94/51.2 → column 1 and row 0, so index 1.
	 */
	protected int getBox(int x, int y) {
		x -= widthNums;
		y -= heightNums;
		
		if (x < 0)
			return -4;
		if (y < 0)
			return -1;

		int hCoord = (int) (x / SIZE_BOX);
		if (hCoord >= hBoxCount)
			return -2;
		
		int vCoord = (int) (y / SIZE_BOX);
		if (vCoord >= vBoxCount)
			return -3;

		return vCoord * hBoxCount + hCoord;
	}
	
	/**
	 * Inverse of the index from `getBox`: the column.
	 */
	int getXById(int id) {
		return id % hBoxCount;
	}
	
	int getYById(int id) {
		return id / hBoxCount;
	}
	
	protected void checkYLine(int x) {
		// A line check by the player switches completion checking back on.
		isCheckCompleteSkipped = false; 
		if (slashes != null) {
			slashes.checkVLine(x);
		}
	}
	
	protected void checkXLine(int y) {
		isCheckCompleteSkipped = false; 
		if (slashes != null) {
			slashes.checkHLine(y);
		}
	}
	
	/**
	 * Saved states are matched to boxes by child order; any exception, such as a list shorter than
	 * the boxes, stops restoring at that box and leaves the rest untouched.
	 */
	public void loadCrossword() {
		ArrayList<Integer> list = Preferences.getCrossword(context, crossword.id);
		ArrayList<Integer> colors = null;
		if (isColor) {
			colors = Preferences.getCrosswordColor(context, crossword.id);
		}
		if (list != null && list.size() != 0) {
			Box box;
        	int length = sprites.boxes.getChildCount();
        	for (int i = 0; i < length; i++) {
        		try {
        			box = ((Box)sprites.boxes.getChild(i));
        			if (colors != null) box.setColor(colors.get(i));
        			box.setStateWithoutAnimation(list.get(i));
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
        	}
		}
	}
	
	/**
	 * Synchronized with the sprite teardown in `onDestroySafely`, so the timer thread never reads
	 * boxes that are being destroyed. Stores states, and colours in the same order, plus the
	 * change time.
	 */
	public synchronized void saveCrossword() {
		if (sprites != null && sprites.boxes != null && context != null) {
			
			ArrayList<Integer> list = new ArrayList<Integer>();
			ArrayList<Integer> colors = null;
			if (isColor) colors = new ArrayList<Integer>();
			Box box;
			int length = sprites.boxes.getChildCount();
			for (int i = 0; i < length; i++) {
    			box = ((Box)sprites.boxes.getChild(i));
    			list.add(box.state);
    			if (isColor) colors.add(box.color);
	    	}
			
			Preferences.setCrossword(context, crossword.id, list);
			if (isColor) Preferences.setCrosswordColor(context, crossword.id, colors);
			Preferences.setChanged(context, crossword.id, System.currentTimeMillis());
		}
	}
	
	public void resetCrossword() {
		
		int length = sprites.boxes.getChildCount();
		// Uses `setState`, unlike the restore and completion paths, and then rechecks all lines.
		for (int i = 0; i < length; i++) {
			((Box)sprites.boxes.getChild(i)).setState(2);
		}
		onReset();
	}
	
	private SurfaceScrollDetector scrollDetector;
	private float pinchZoomStartedCameraZoomFactor;
	private PinchZoomDetector pinchZoomDetector;
	
	@Override
	public void onScroll(ScrollDetector pScollDetector, TouchEvent pTouchEvent, float pDistanceX, float pDistanceY) {
		if (isScroll) {
			final float zoomFactor = camera.getZoomFactor();
			// Dividing by the zoom turns the finger distance in pixels into scene units, so
			// content follows the finger at any zoom.
			camera.offsetCenter(-pDistanceX / zoomFactor, -pDistanceY / zoomFactor);
			cameraCenterX = camera.getCenterX();
			cameraCenterY = camera.getCenterY();
		}
	}
	
	@Override
	public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent) {
		pinchZoomStartedCameraZoomFactor = camera.getZoomFactor();
	}
	
	@Override
	public void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {
		if (isScroll) {
			zoomFactor = pinchZoomStartedCameraZoomFactor * pZoomFactor;
			camera.setZoomFactor(zoomFactor);
		} else {
			// While scrolling is off, the start factor is rebased so the zoom resumes without a
			// jump once `isScroll` is true again.
			pinchZoomStartedCameraZoomFactor = camera.getZoomFactor() / pZoomFactor;
		}
	}
	
	@Override
	public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {
		
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		try {
		int pointerId = pSceneTouchEvent.getPointerID();
		// Only pointers 0 and 1 are tracked; a touch that closes shown numbers goes no further.
		if (pointerId > 1) return false;
		if (!isDown[pointerId] && pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) return false;
		if (sprites.hideNumbers()) return false;
		
		onTouchEvent(pSceneTouchEvent);
		
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				isDown[pointerId] = true;
				// Bounds are not enforced while a finger is down so the camera can overshoot; they
				// return on lift unless a fling is running.
				camera.setBoundsCheckEnabled(false);
				break;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				isDown[pointerId] = false;
				if (touchMode != TOUCH_MODE_FLING) camera.setBoundsCheckEnabled(true);
				break;
			case TouchEvent.ACTION_MOVE:
				sprites.checkNumbersArrows();
				break;
		}
		
		// Without multi-touch there is no pinch detector, and touches only scroll.
		if (pinchZoomDetector != null) {
			pinchZoomDetector.onTouchEvent(pSceneTouchEvent);
		}
		
		// A pinch disables scrolling until the next down, so lifting one finger after a zoom does
		// not scroll.
		if (pinchZoomDetector != null && pinchZoomDetector.isZooming()) {
			scrollDetector.setEnabled(false);
		} else {
			if (pSceneTouchEvent.isActionDown()) {
				scrollDetector.setEnabled(true);
			}
			scrollDetector.onTouchEvent(pSceneTouchEvent);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onVolumeUp() {
		// With multi-touch on and volume zoom off, the key is not consumed. Otherwise each press
		// zooms by 1.5, from 0.8 to 1.2.
		if (Preferences.getIsMultiTouch(context) && !isZoomByVolumeButtons) {
			return false;
		} else {
			camera.setStepZoomFactor(camera.getZoomFactor() * 1.5f);
			camera.setBoundsCheckEnabled(true);
			sprites.hideNumbers();
			return true;
		}
	}
	
	@Override
	public boolean onVolumeDown() {
		if (Preferences.getIsMultiTouch(context) && !isZoomByVolumeButtons) {
			return false;
		} else {
			camera.setStepZoomFactor(camera.getZoomFactor() / 1.5f);
			camera.setBoundsCheckEnabled(true);
			sprites.hideNumbers();
			return true;
		}
	}
	
	/**
	 * Without controls, setting a colour does nothing and reading it gives 0.
	 */
	public void setColorId(int colorId) {
		if (controls != null) {
			controls.colorId = colorId;
		}
	}
	
	public int getColorId() {
		if (controls != null) {
			return controls.colorId;
		}
		return 0;
	}
	
	public ArrayList<Sprite> getSlashes() {
		return sprites.getSlashes(); 
	}
	
	private void setCamera() {
		camera.unlock();
		// The camera can go half a block past each edge of the field.
		camera.setBounds(-SIZE_BLOCK / 2, (widthField + SIZE_BLOCK / 2), -SIZE_BLOCK / 2, (heightField + SIZE_BLOCK / 2));
		camera.setBoundsEnabled(false);
		camera.setBoundsCheckEnabled(false);
		sceneWidth = widthField + SIZE_BLOCK;
		sceneHeight = heightField + SIZE_BLOCK;
		if ((sceneWidth / sceneHeight) > (float) width / height) {
			zoomMin = width / sceneWidth;
		} else {
			zoomMin = height / sceneHeight;
		}
		// A fit above 1 is moved halfway toward 1, so 1.6 becomes 1.3.
		if (zoomMin > 1.0f) {
			zoomMin = zoomMin - (zoomMin - 1.0f) / 2;
		}
		zoomMax = 1.5f;
		// The maximum zoom is at least 1.5 and at least twice the minimum.
		if (zoomMax < zoomMin * 2.0f) {
			zoomMax = zoomMin * 2.0f;
		}
		zoomFactor = zoomMin;
		camera.setZoomFactor(zoomFactor);
		camera.setCenter(camera.determineBoundedXByOne(), camera.determineBoundedYByOne());
		camera.setZoomBounds(zoomMin, zoomMax);
	}
}
