/*
 * Turns single-finger touches on the puzzle grid into box changes, driven by delayed tasks on the
 * handler. Lifting before the hold ends confirms one box. Holding long enough starts a drag that
 * paints boxes along one row or column, and moving past the touch slop switches to scrolling
 * instead. Each stroke opens a history layer, which undo restores and which backing the finger
 * over painted boxes trims. Near a screen edge, moveTask scrolls the camera step by step while the
 * drag goes on.
 */
package com.telralin.crossme.scenes.game;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Vibrator;

import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.andengine.BoxItem;
import com.telralin.crossme.andengine.HistoryList;
import com.telralin.crossme.utils.Preferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.input.touch.TouchEvent;

public class GameControls {
	/**
	 * A press selects after 200 ms and the long drag starts 300 ms after that, so a hold of about
	 * 500 ms; a release posts confirm 30 ms later.
	 */
	public static final int  DELAY_SELECT        = 200;
	public static final int  DELAY_LONG_SELECT   = 300;
	public static final int  DELAY_CONFIRM       = 30;

	/**
	 * moveTask divides this by the camera zoom, so at zoom 1.5 the center moves 10 scene units per
	 * step.
	 */
	public static final int  MOVE_STEP           = 15;
	public int           colorId;
	/**
	 * Kept so moveTask can re-read the finger position between touch events.
	 */
	private TouchEvent     lastTouchEvent;
	/**
	 * startPoint holds raw screen coordinates for the slop test and the ring; startPointField
	 * holds scene coordinates for locking the drag axis; pointLongDelta holds the selected box's
	 * scene center when auto-scroll starts.
	 */
	private PointF       startPoint         = new PointF();
	private PointF       startPointField    = new PointF();
	private PointF       pointLongDelta     = new PointF();

	/*
	 * Selected box id
	 */
	private int             selId                       = -1;
	private int             startLongSelId              = -1;         // Startet box id
	private HistoryList  history                     = new HistoryList();
	/*
	 * Selected long direction
	 */
	private int             longDirection               = -1;
	/**
	 * Target state for every box of a long drag: lockedMode when it is not -1, otherwise the next
	 * state of the first box.
	 */
	private int             longFillState;
	/*
	 * Locked mode set mode for long select
	 */
	private int             lockedMode                  = -1;
	/**
	 * Scratch sets reused by onUndo so that each touched column and row is rechecked only once.
	 */
	private Set<Integer> xs                          = new HashSet<Integer>();
	private Set<Integer> ys                          = new HashSet<Integer>();
	protected boolean        isLongSelect;
	private int             moveDirection               = -1;
	protected boolean        isLongMoveEnabled;

	private Handler         handler;
	private GameScene    game;
	private GameSceneSprites sprites;
	private Vibrator vibrator;

	/**
	 * The vibrator is looked up only if vibration is enabled at construction; otherwise it stays
	 * null and both vibrate calls are skipped.
	 */
	public GameControls(GameScene game) {
		this.game = game;
		sprites = game.sprites;
		handler = game.handler;
		if (Preferences.getVibrate(game.context)) {
			vibrator = (Vibrator) game.context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * Tasks that still fire afterwards return early: confirm, select and moveTask check game, and
	 * selectLong checks sprites.
	 */
	public void onDestroy() {
		game = null;
		sprites = null;
	}

	public void onTouchCancel() {
		handler.removeCallbacks(selectTask);
		handler.removeCallbacks(selectLongTask);
		handler.removeCallbacks(confirmTask);
		handler.removeCallbacks(moveTask);
		hideRing();
		if (!game.isScroll) {
			if (selId != -1) {
				sprites.showRing(false);
				selId = -1;
			}
		}
		game.isScroll = true;
	}

	public void onTouchEvent(TouchEvent pSceneTouchEvent) {
			// A second pointer drops all pending tasks and any drag, and leaves the scene in
			// scroll mode.
			if (pSceneTouchEvent.getMotionEvent().getPointerCount() > 1) {
				onTouchCancel();
			} else {
				lastTouchEvent = pSceneTouchEvent;
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						startPoint.set(pSceneTouchEvent.getMotionEvent().getX(0), pSceneTouchEvent.getMotionEvent().getY(0));
						startPointField.set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
						// Only ids in 0..boxCount-1 start a selection; a press off the grid leaves
						// selId and the scroll flag unchanged.
						int boxId = game.getBox((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
						if (boxId >= 0 && boxId < game.boxCount) {
							selId = boxId;
							select(DELAY_SELECT);
							game.isScroll = false;
						}
						break;
					case TouchEvent.ACTION_UP:
						// A release before the drag started confirms even if selectTask had not
						// yet fired; after a drag it only ends the stroke, because the boxes are
						// already painted.
						if (!isLongSelect) {
							if (selId != -1) {
								handler.postDelayed(confirmTask, DELAY_CONFIRM);
							}
						} else {
							selId = -1;
							hideRing();
						}
						handler.removeCallbacks(moveTask);
						handler.removeCallbacks(selectTask);
						handler.removeCallbacks(selectLongTask);
						break;
					case TouchEvent.ACTION_MOVE:
						if (isLongSelect) {
							sprites.ring.setPosition(pSceneTouchEvent.getMotionEvent().getX(0) - sprites.ring.getWidth() / 2, pSceneTouchEvent.getMotionEvent()
									.getY(0)
									- sprites.ring.getHeight() / 2);
							if (!isLongMoveEnabled) {
								// check direction
								boxId = getBoxNum(pSceneTouchEvent);
								if (setLongDirection(pSceneTouchEvent, boxId)) {
									boxId = getBoxNum(pSceneTouchEvent);
								}
								// check long move
								finishLong(boxId);
							}
							checkLongMove(pSceneTouchEvent);
						} else {
							// Without a drag, moving more than sizeTouch screen pixels on either
							// axis abandons the selection and switches to scroll mode.
							if (selId != -1 && (Math.abs(startPoint.x - pSceneTouchEvent.getMotionEvent().getX(0)) > game.sizeTouch || Math.abs(startPoint.y
									- pSceneTouchEvent.getMotionEvent().getY(0)) > game.sizeTouch)) {
								handler.removeCallbacks(selectLongTask);
								game.isScroll = true;
								selId = -1;
								handler.removeCallbacks(selectTask);
							}
						}
						break;
					default:
						break;
				}
			}
	}

	/**
	 * An id off the grid or equal to selId only clamps to the edge through checkLong. A new box
	 * fills the gap from the previous box, then is painted itself. A box already in the layer
	 * means the finger went back: each entry after it in the layer's list is restored and removed,
	 * so painting 3,4,5,6 and returning to 4 restores 5 and 6.
	 */
	private void finishLong(int boxId) {
		if (boxId < 0 || boxId >= game.boxCount || selId == boxId) {
			if (selId != -1 && selId != boxId) {
				checkLong(selId, boxId);
			}
		} else {
			int prevSelId = selId;
			selId = boxId;
			Box box = sprites.getBox(boxId);
			if (box != null) {
				int index = history.indexOf(0, box.id);
				if (index == -1) {
					checkLong(prevSelId, boxId);
					// A box is painted only if its state differs from longFillState, or if the
					// target is state 0 and its color differs; its old state and color are
					// recorded first so that undo and backtracking can restore them.
					if (box.state != longFillState || (longFillState == 0 && colorId != box.color)) {
						history.add(box.id, box.state, box.color);
						box.setColor(colorId);
						box.setStateLast(longFillState);
						game.checkYLine(game.getXById(box.id));
						game.checkXLine(game.getYById(box.id));
					}
				} else {
					ArrayList<BoxItem> list = history.get(0);
					int removeFrom = -1;
					for (int i = 0; i < list.size(); i++) {
						BoxItem bi = list.get(i);
						if (selId == bi.id) {
							removeFrom = i;
						} else {
							if (removeFrom != -1) {
								Box b = sprites.getBox(bi.id);
								b.setColor(bi.color);
								b.setState(bi.state);
								game.checkYLine(game.getXById(bi.id));
								game.checkXLine(game.getYById(bi.id));
							}
						}
					}
					if (removeFrom != -1) {
						for (int i = list.size() - 1; i > removeFrom; i--) {
							list.remove(i);
						}
					}
				}
				updateLongCount();
			}
		}
	}

	/**
	 * Direction 0 keeps the start x and follows the finger's y, walking a column; direction 1
	 * keeps the start y, walking a row; with no axis locked both coordinates follow the finger.
	 */
	private int getBoxNum(TouchEvent pSceneTouchEvent) {
		int boxId;
		switch (longDirection) {
			case 0:
				boxId = game.getBox((int) startPointField.x, (int) pSceneTouchEvent.getY());
				break;
			case 1:
				boxId = game.getBox((int) pSceneTouchEvent.getX(), (int) startPointField.y);
				break;
			default:
				boxId = game.getBox((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
				break;
		}
		return boxId;
	}

	/**
	 * The axis locks once the finger reaches another box: a larger vertical than horizontal scene
	 * offset gives 0 (column), otherwise 1 (row), so an exact diagonal picks the row.
	 */
	private boolean setLongDirection(TouchEvent pSceneTouchEvent, int boxId) {
		boolean result = true;
		if (longDirection == -1) {
			if (selId != -1 && boxId >= 0) {
				if (selId != boxId) {
					if (Math.abs(pSceneTouchEvent.getX() - startPointField.x) < Math.abs(pSceneTouchEvent.getY() - startPointField.y)) {
						longDirection = 0;
					} else {
						longDirection = 1;
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Paints the boxes from fromId toward toId in the order the finger passes them, stepping 1
	 * along a row or hBoxCount along a column. The upper end of the range is excluded.
	 */
	private void checkLong(int fromId, int toId) {
		// negative ids mean the touch left the field; clamp to the last box in that direction
		if (toId < 0) {
			// Each case restarts from selId and walks to the grid's edge; with hBoxCount 5,
			// boxCount 25 and selId 7, case -3 gives 22, -1 gives 2, -2 gives 9 and -4 gives 5.
			switch (toId) {
				case -3:
					toId = selId;
					while (toId + game.hBoxCount < game.boxCount) {
						toId += game.hBoxCount;
					}
					break;
				case -1:
					toId = selId;
					while (toId - game.hBoxCount >= 0) {
						toId -= game.hBoxCount;
					}
					break;
				case -2:
					toId = selId;
					while ((toId + 1) % game.hBoxCount > 0) {
						toId++;
					}
					break;
				case -4:
					toId = selId;
					while (toId % game.hBoxCount > 0) {
						toId--;
					}
					break;
			}
			selId = toId;
		}
		if (longDirection == 1) {
			if (fromId > toId) {
				for (int i = fromId - 1; i >= toId; i--) {
					checkLongBox(i);
				}
			} else if (fromId < toId) {
				for (int i = fromId; i < toId; i++) {
					checkLongBox(i);
				}
			} else if (fromId == toId) {
				checkLongBox(fromId);
			}
		} else {
			if (fromId > toId) {
				for (int i = fromId - game.hBoxCount; i >= toId; i -= game.hBoxCount) {
					checkLongBox(i);
				}
			} else if (fromId < toId) {
				for (int i = fromId; i < toId; i += game.hBoxCount) {
					checkLongBox(i);
				}
			} else if (fromId == toId) {
				checkLongBox(fromId);
			}
		}
	}

	private void checkLongBox(int boxId) {
		Box box = sprites.getBox(boxId);
		if (box != null) {
			// Boxes already in the current layer are skipped, so overlapping ranges from
			// successive moves never record a box twice.
			if (history.indexOf(0, box.id) == -1) {
				if (box.state != longFillState || (longFillState == 0 && colorId != box.color)) {
					history.add(box.id, box.state, box.color);
					box.setColor(colorId);
					box.setStateLast(longFillState);
					updateLongCount();
					game.checkYLine(game.getXById(box.id));
					game.checkXLine(game.getYById(box.id));
				}
			}
		}
	}

	private void checkLongMove(TouchEvent pSceneTouchEvent) {
		float x = pSceneTouchEvent.getMotionEvent().getX();
		float y = pSceneTouchEvent.getMotionEvent().getY();

		// The edge zone is a tenth of cameraSizeExt, tested on raw screen coordinates. Scrolling
		// starts only along the locked axis and only while the first or last box still lies
		// outside the camera view.
		float dif = game.cameraSizeExt / 10;
		int dir = -1;
		if (game.width - x < dif && longDirection == 1) {
			int id = game.boxCount - 1;
			Box box = sprites.getBox(id);
			if (game.camera.getCenterX() + game.camera.getWidth() / 2 < box.getX() + box.getWidth()) {
				dir = 1;
			}
		} else if (x < dif && longDirection == 1) {
			int id = 0;
			Box box = sprites.getBox(id);
			if (game.camera.getCenterX() - game.camera.getWidth() / 2 > box.getX()) {
				dir = 3;
			}
		} else if (game.height - y < dif && longDirection == 0) {
			int id = game.boxCount - 1;
			Box box = sprites.getBox(id);
			if (game.camera.getCenterY() + game.camera.getHeight() / 2 < box.getY() + box.getHeight()) {
				dir = 2;
			}
		} else if (y < dif && longDirection == 0) {
			int id = 0;
			Box box = sprites.getBox(id);
			if (game.camera.getCenterY() - game.camera.getHeight() / 2 > box.getY()) {
				dir = 0;
			}
		}

		if (dir == -1) {
			handler.removeCallbacks(moveTask);
			isLongMoveEnabled = false;
		} else {
			// The task is posted only when the flag first turns on, so later moves inside the zone
			// leave the running loop alone; pointLongDelta fixes the cross-axis coordinate for
			// every step.
			if (!isLongMoveEnabled) {
				isLongMoveEnabled = true;
				moveDirection = dir;
				Box box = sprites.getBox(selId);
				if (box != null) {
					pointLongDelta.set(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2);
					handler.post(moveTask);
				}
			}
		}
	}

	/**
	 * Restores each box of the newest layer and drops it, then rechecks each distinct column and
	 * row once; undoing four boxes in one row gives four column checks and one row check.
	 */
	public void onUndo() {
		if (history.size() > 0) {
			if(vibrator != null){
				vibrator.vibrate(40);
			}
			ArrayList<BoxItem> list;
			xs.clear();
			ys.clear();
			list = history.get(0);

			for (BoxItem bi : list) {
				Box box = sprites.getBox(bi.id);
				box.setColor(bi.color);
				box.setState(bi.state);
				xs.add(game.getXById(bi.id));
				ys.add(game.getYById(bi.id));
			}

			history.remove();

			for (int x : xs) {
				game.checkYLine(x);
			}
			for (int y : ys) {
				game.checkXLine(y);
			}
		}
	}

	/**
	 * Once a second layer exists, the previous layer's boxes lose their last-move marker, except
	 * the box now selected.
	 */
	private void checkUnLast() {
		if (history.size() > 1) {
			ArrayList<BoxItem> list = history.get(1);
			for (BoxItem bi : list) {
				if (bi.id != selId) {
					sprites.getBox(bi.id).setUnLast();
				}
			}
		}
	}

	public void completeLast() {
		if (history.size() > 0) {
			ArrayList<BoxItem> list = history.get(0);
			for (BoxItem bi : list) {
				sprites.getBox(bi.id).setUnLast();
			}
		}
	}

	/**
	 * Resetting selId also makes an already posted confirm do nothing, because confirm checks it.
	 */
	public void onHudTouch() {
		if (selId != -1) {
			if (isLongSelect) {
				hideRing();
			}
			selId = -1;
			handler.removeCallbacks(selectTask);
			handler.removeCallbacks(selectLongTask);
		}
	}

	public void onPause() {
		if (handler != null) {
			handler.removeCallbacks(selectTask);
			handler.removeCallbacks(selectLongTask);
			handler.removeCallbacks(confirmTask);
			handler.removeCallbacks(moveTask);
		}
		hideRing();
		selId = -1;
		game.isScroll = true;
	}

	private void select(long delay) {
		handler.postDelayed(selectTask, delay);
	}

	private void select() {
		if (!isLongSelect) {
			handler.postDelayed(selectLongTask, DELAY_LONG_SELECT);
		}
		handler.removeCallbacks(selectTask);
		if (game != null) {
			game.isScroll = false;
		}
	}

	/**
	 * longFillState is taken before finish advances the first box, so it equals the state finish
	 * applies. finish also opens the stroke's history layer, and the count starts at 1.
	 */
	private void selectLong() {
		if (sprites == null || sprites.boxes == null || selId < 0) {
			return;
		} else {
			startLongSelId = selId;
			Box box = sprites.getBox(selId);
			if (box != null) {
				if (lockedMode != -1) {
					longFillState = lockedMode;
				} else {
					longFillState = box.getNextState(box.state);
				}
				finish(selId);
				box.setColor(colorId);
				updateLongCount();
				showRing();
				if(vibrator != null){
					vibrator.vibrate(40);
				}
			}
		}
	}

	public void setLockedMode(int mode) {
		this.lockedMode = mode;
	}

	/**
	 * Counts boxes from the drag start to selId inclusive: along a row the id difference, along a
	 * column the difference divided by hBoxCount. For example, start 7 and selId 22 with hBoxCount
	 * 5 gives 4.
	 */
	private void updateLongCount() {
		int count;
		if (longDirection == 1) {
			count = Math.abs(startLongSelId - selId) + 1;
		} else {
			count = Math.abs(startLongSelId - selId) / game.hBoxCount + 1;
		}
		sprites.setLongNum(count);
	}

	/**
	 * Resets every drag flag, so the next hold starts a fresh stroke with no axis locked.
	 */
	private void hideRing() {
		sprites.showRing(false);
		startLongSelId = -1;
		longDirection = -1;
		isLongSelect = false;
		isLongMoveEnabled = false;
	}

	private void showRing() {
		sprites.ring.setPosition(startPoint.x - sprites.ring.getWidth() / 2, startPoint.y - sprites.ring.getHeight() / 2);
		sprites.showRing(true);
		isLongSelect = true;
	}

	/**
	 * Opens a new history layer, records the box, advances it one state or sets it to lockedMode,
	 * then refreshes markers and its column and row checks; used for a tap and for a drag's first
	 * box.
	 */
	private void finish(int boxId) {
		if (sprites == null || sprites.boxes == null) {
			return;
		} else {
			Box box = sprites.getBox(boxId);
			if (box != null) {
				history.newLayer();
				history.add(box.id, box.state, box.color);
				box.setColor(colorId);
				if (lockedMode != -1) {
					box.setStateLast(lockedMode);
				} else {
					box.setStateLast(box.getNextState(box.state));
				}
				checkUnLast();
				game.checkYLine(game.getXById(box.id));
				game.checkXLine(game.getYById(box.id));
			}
		}
	}

	/**
	 * Removing the pending task makes a direct call cancel any posted one, so the box is toggled
	 * once.
	 */
	public void confirm() {
		if (selId != -1 && game != null) {
			handler.removeCallbacks(confirmTask);
			finish(selId);
			selId = -1;
			game.isScroll = true;
		}
	}

	private Runnable selectTask     = new Runnable() {
										@Override
										public void run() {
											select();
										}
									};

	private Runnable selectLongTask = new Runnable() {

										@Override
										public void run() {
											selectLong();
										}
									};

	private Runnable confirmTask    = new Runnable() {
										@Override
										public void run() {
											confirm();
										}
									};

	private Runnable moveTask       = new Runnable() {
										@Override
										public void run() {
											// A scene-space touch is rebuilt from the last raw
											// position on each step, because the camera moves
											// while the finger may stay still.
											if (game != null && game.camera != null) {
												TouchEvent touch = TouchEvent.obtain(lastTouchEvent.getMotionEvent().getX(), lastTouchEvent.getMotionEvent()
														.getY(), lastTouchEvent.getAction(), lastTouchEvent.getPointerID(), lastTouchEvent
														.getMotionEvent());
												game.camera.convertCameraSceneToSceneTouchEvent(touch);
												// The loop stops without reposting once the finger
												// lies past the field edge in the scroll direction.
												// Across, the field spans hNumCount to
												// hNumCount+hBoxCount box sizes; down, it spans
												// vNumCount to vNumCount+vBoxCount.
												switch (moveDirection) {
													case 0:
														if (touch.getY() < game.vNumCount * GameScene.SIZE_BOX) {
															return;
														}
														break;
													case 1:
														if (touch.getX() > (game.hBoxCount + game.hNumCount) * GameScene.SIZE_BOX) {
															return;
														}
														break;
													case 2:
														if (touch.getY() > (game.vBoxCount + game.vNumCount) * GameScene.SIZE_BOX) {
															return;
														}
														break;
													case 3:
														if (touch.getX() < game.hNumCount * GameScene.SIZE_BOX) {
															return;
														}
														break;
													default:
														if (touch.getX() < game.hNumCount * GameScene.SIZE_BOX
																|| touch.getX() > (game.hBoxCount + game.hNumCount) * GameScene.SIZE_BOX
																|| touch.getY() < game.vNumCount * GameScene.SIZE_BOX
																|| touch.getY() > (game.vBoxCount + game.vNumCount) * GameScene.SIZE_BOX) {
															return;
														}
														break;
												}
												int boxId = -1;
												float zoom = game.camera.getZoomFactor();
												float px, py;
												// The camera moves first, then the box is found
												// along the drag axis, with the cross coordinate
												// fixed at pointLongDelta.
												switch (moveDirection) {
													case 0:
														py = -MOVE_STEP / zoom;
														game.camera.setCenter(game.camera.getCenterX(), game.camera.getCenterY() + py);
														boxId = game.getBox(pointLongDelta.x, touch.getY());
														break;
													case 1:
														px = MOVE_STEP / zoom;
														game.camera.setCenter(game.camera.getCenterX() + px, game.camera.getCenterY());
														boxId = game.getBox(touch.getX(), pointLongDelta.y);
														break;
													case 2:
														py = MOVE_STEP / zoom;
														game.camera.setCenter(game.camera.getCenterX(), game.camera.getCenterY() + py);
														boxId = game.getBox(pointLongDelta.x, touch.getY());
														break;
													case 3:
														px = -MOVE_STEP / zoom;
														game.camera.setCenter(game.camera.getCenterX() + px, game.camera.getCenterY());
														boxId = game.getBox(touch.getX(), pointLongDelta.y);
														break;
												}
												TouchEvent.recycle(touch);

												// The loop repeats every 50 ms only while getBox
												// returns a box id.
												if (boxId >= 0) {
													finishLong(boxId);
													handler.postDelayed(moveTask, 50);
												} else {
													handler.removeCallbacks(moveTask);
												}
											}
										}
									};
}
