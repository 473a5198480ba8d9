/*
 * Drives a colour puzzle through the Robolectric screen and checks what the player sees and what
 * is stored. It covers the field, clues and HUD of "#1.1", taps, drags, colour and state choice,
 * undo, zoom, scrolling, the finished picture and its dialogs, the menus, Back, and saving and
 * restoring, plus the rules pages. Each test starts a fresh screen with Play.start and opens the
 * 5-by-6 puzzle, so a cell number indexes Play.CIRCLE row by row. Taps step a cell's state through
 * 0 (filled in the selected colour), 1 and 2, the state Reset leaves. Play.states turns a filled
 * cell into its colour and any other cell into minus its state.
 */
package com.telralin.crossme.scenes.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.scenes.CwScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.Arrays;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void aPuzzleOpensWithItsFieldCluesAndHud() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// "#1.1" is the crossword with id 2, the key the saving tests below pass to Preferences.
		assertEquals(2, game.crossword.id);
		assertTrue(game.isVisible());
		// The title writes the number with a space, "# 1.1", unlike the "#1.1" button it was
		// opened from.
		assertTrue(s.shows("# 1.1"));
		// 30 boxes are the 5 columns by 6 rows that Play.CIRCLE lays out.
		assertEquals(30, game.sprites.boxes.getChildCount());
		// one slash per clue number: 6 rows of one run, 5 columns of two
		assertEquals(16, game.getSlashes().size());
		assertTrue(game.sprites.undo.isVisible() && game.sprites.menu.isVisible() && game.sprites.question.isVisible());
		// There is one selector per colour of this puzzle: purple is 0 and orange is 1.
		assertTrue(Play.selector(game, 0).isVisible() && Play.selector(game, 1).isVisible());
		// the clock, with the 12/24-hour setting unset
		assertTrue(game.sprites.timeText.getText().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void aTapCyclesTheCellAndASatisfiedClueShowsItsSlash() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		Box box = game.sprites.getBox(2);
		int[] states = new int[3];
		for (int i = 0; i < 3; i++) {
			Play.tap(s, game, 2);
			states[i] = box.state;
		}
		// From the starting state the taps give filled, then 1, then 2; 2 is the state Reset also
		// leaves.
		assertArrayEquals(new int[] {0, 1, 2}, states);
		// A fourth tap fills cell 2 again, so row 0 matches its single clue; until polls because
		// that check runs on its own thread in real time.
		Play.tap(s, game, 2);
		// row 0 holds one purple cell in the middle
		Play.until(s, () -> game.sprites.leftNumMap.get(game.vNumCount).get(0).isVisible());
	}

	@Test
	public void aLongPressDragPaintsTheRun() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// Cells 10 to 14 are the whole of row 2, which the solution fills purple from end to end.
		Play.drag(s, game, 10, 11, 12, 13, 14);
		// Play.states gives the colour of a filled cell, so five zeros mean the one gesture filled
		// every cell of the run in purple.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0}, Arrays.copyOfRange(Play.states(game), 10, 15));
		// A row's slash sits at vNumCount plus the row index, here row 2.
		Play.until(s, () -> game.sprites.leftNumMap.get(game.vNumCount + 2).get(0).isVisible());
	}

	@Test
	public void theSelectorChoosesTheColourOfNewFills() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// Orange is chosen first, and cell 15 opens row 3, which is orange in the solution.
		Play.tap(s, Play.selector(game, 1));
		Play.tap(s, game, 15);
		Box box = game.sprites.getBox(15);
		// The state stays 0 (filled) while color records the selector that was chosen.
		assertEquals(0, box.state);
		assertEquals(1, box.color);
	}

	@Test
	public void theChooserLocksTheStateATapGives() {
		// The preference is set before Play.start, so the screen starts with it already on.
		Preferences.setHudChooserEnabled(RuntimeEnvironment.getApplication(), true);
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		RectangularShape chooser = null;
		// The loop keeps the last Chooser found among the HUD's children.
		for (int i = 0; i < game.sprites.hud.getChildCount(); i++)
			if (game.sprites.hud.getChild(i) instanceof GameSceneSprites.Chooser)
				chooser = (RectangularShape) game.sprites.hud.getChild(i);
		// none, fill, cross: each tap on a cell now crosses it
		Play.tap(s, chooser);
		Play.tap(s, chooser);
		Play.tap(s, game, 0);
		Play.tap(s, game, 0);
		assertEquals(1, game.sprites.getBox(0).state);
	}

	@Test
	public void undoTakesBackTheLastMove() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// Two taps take cell 3 to 0 and then 1; undo reverts only the second, which leaves 0.
		Play.tap(s, game, 3);
		Play.tap(s, game, 3);
		Play.tap(s, game.sprites.undo);
		assertEquals(0, game.sprites.getBox(3).state);
	}

	@Test
	public void twoFingersPinchZoom() {
		// This is set before the screen starts, so it is in place when the game is created.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		float zoom = game.camera.getZoomFactor();
		// The fingers start 80 px apart (40 on each side of x 160) and end 160 px apart, so the
		// zoom is expected to double.
		pinch(s, 160, 250, 40, 80);
		assertEquals(zoom * 2, game.camera.getZoomFactor(), 0.01f);
	}

	@Test
	public void volumeKeysZoomWhenTheSettingIsOn() {
		// The first key press below shows that the volume keys alone do not zoom while the setting
		// is off.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		float zoom = game.camera.getZoomFactor();
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(zoom, game.camera.getZoomFactor(), 0.001f);
		// The setting changes while the game is open, so the test leaves to the list and opens
		// "#1.1" again, then fetches the new scene with Play.game.
		Preferences.setZoomByVolumeButtons(s.main, true);
		s.back();
		s.tap("#1.1");
		s.run(1);
		game = Play.game(s);
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		// One press up multiplies the zoom by 1.5 and one press down takes it back, e.g. 1.0 to
		// 1.5 and back to 1.0.
		assertEquals(zoom * 1.5f, game.camera.getZoomFactor(), 0.001f);
		s.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(zoom, game.camera.getZoomFactor(), 0.001f);
	}

	@Test
	public void aDragScrollsTheFieldAndTheClueTabsShowTheCluesOutOfSight() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		float y = game.camera.getCenterY();
		// The finger goes down at y 100 and moves up 20 px at a time to y -100, a 200 px drag
		// upwards, which should raise the camera's centre y.
		s.touch(MotionEvent.ACTION_DOWN, 160, 100);
		for (int i = 1; i <= 10; i++)
			s.touch(MotionEvent.ACTION_MOVE, 160, 100 - 20 * i);
		s.touch(MotionEvent.ACTION_UP, 160, -100);
		// Two seconds let the scroll finish before the camera is read.
		s.run(2);
		assertTrue(game.camera.getCenterY() > y);
		// With the field scrolled, the top clues are out of sight and their arrow tab shows.
		assertTrue(game.sprites.topNumArrow.isVisible());
		float[] p = s.toScreen(game.sprites.topNumArrow);
		s.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		// Holding the tab for half a second slides the top clue group down into view, with y above
		// 0.
		s.run(0.5);
		assertTrue(game.sprites.numGroupTop.getY() > 0);
		s.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		s.run(0.1);
		// Letting go puts the group back at exactly y 0.
		assertEquals(0, game.sprites.numGroupTop.getY(), 0);
	}

	/**
	 * Two fingers go down around a point, move apart from each other and go up.
	 */
	private static void pinch(Screen s, float x, float y, float from, float to) {
		// The first finger goes down alone; then pointer index 1 joins through
		// ACTION_POINTER_DOWN, with the index shifted into the action's high bits.
		send(s, MotionEvent.ACTION_DOWN, x, y, from);
		send(s, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
		for (int i = 1; i <= 4; i++)
			send(s, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 4);
		// Pointer 1 lifts first, then the last finger ends the gesture with ACTION_UP.
		send(s, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
		send(s, MotionEvent.ACTION_UP, x, y, to);
		// Half a second lets the zoom settle before the caller reads it.
		s.run(0.5);
	}

	private static void send(Screen s, int action, float x, float y, float d) {
		// ACTION_DOWN and ACTION_UP carry one pointer; the pointer-down, pointer-up and move
		// events carry both.
		int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits d to the left of x and pointer 1 d to the right, so the fingers are
			// 2d apart.
			coords[i].x = x + (i == 0 ? -d : d);
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; meta state, buttons, device, edge flags, source
		// and flags are 0, and both precisions are 1.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		s.view().dispatchTouchEvent(event);
		// The event came from MotionEvent's pool, so it is handed back once dispatched.
		event.recycle();
		// 50 ms between events gives the game time to handle each one.
		s.run(0.05);
	}

	/**
	 * Fills the circle and waits for the Continue button of the finished picture.
	 */
	private static GameScene complete(Screen s) {
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// CIRCLE is the solution of "#1.1", so filling it finishes the puzzle.
		Play.solve(s, game, Play.CIRCLE);
		Play.until(s, () -> s.shows("Continue"));
		s.run(1);
		return game;
	}

	@Test
	public void aFilledPuzzleIsSolvedAndContinueOpensTheCompletionDialogWhoseShareSendsTheText() {
		Screen s = Play.start();
		GameScene game = complete(s);
		// Solving marks puzzle 2 solved and sets the last game to -1, so the menu's Play no longer
		// continues it.
		assertTrue(Preferences.getSolved(s.main, 2));
		assertEquals(-1, Preferences.getLastGame(s.main));
		// The finished picture hides the undo button and the top clues.
		assertFalse(game.sprites.undo.isVisible() || game.sprites.numGroupTop.isVisible());
		// a turn there and back gives the same view
		float zoom = game.camera.getZoomFactor();
		// s.turn switches the configuration by width and height in dp, to landscape and back.
		s.turn("w470dp-h320dp");
		s.turn("w320dp-h470dp");
		assertEquals(zoom, game.camera.getZoomFactor(), 0.001);
		s.tap("Continue");
		assertTrue(s.shows("Congratulations!"));
		assertTrue(s.shows("You have solved the puzzle Circle of the level Warm-up."));
		s.tap("Share");
		// Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that carries the
		// text.
		Intent chooser = shadowOf(s.main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text takes the app name from the resources and ends with the store page of the
		// premium package.
		assertEquals("I have solved the puzzle \"Circle\" of the level Warm-up in " + s.main.getString(R.string.app_name)
				+ "! Try it too: https://play.google.com/store/apps/details?id=com.telralin.crossmecolor.premium",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// and the dialog that Continue opened stays on a turn
		s.turn("w470dp-h320dp");
		assertTrue(s.shows("Congratulations!"));
	}

	@Test
	public void nextOpensTheNextUnsolvedPuzzle() {
		Screen s = Play.start();
		// Puzzle 189 is marked solved up front, so Next passes over it and opens 190, titled "#
		// 1.3".
		Preferences.setSolved(s.main, 189, true);
		complete(s);
		s.tap("Continue");
		s.tap("Next");
		assertEquals(190, Play.game(s).crossword.id);
		assertTrue(s.shows("# 1.3"));
		// The menu's Play continues it, as after any other way into a puzzle.
		assertEquals(190, Preferences.getLastGame(s.main));
	}

	@Test
	public void menuAfterTheCompletionReturnsToThePuzzleList() {
		Screen s = Play.start();
		complete(s);
		s.tap("Continue");
		s.tap("Menu");
		s.run(1);
		// Menu leaves the game for the level's puzzle list, where "#1.10" shows.
		assertTrue(s.top() instanceof CwScene);
		assertTrue(s.shows("#1.10"));
	}

	@Test
	public void theGameMenuResumesResetsAfterItsConfirmationAndLeaves() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// Filling cell 0 first gives Reset something to clear.
		Play.tap(s, game, 0);
		Play.tap(s, game.sprites.menu);
		// The open menu hides the HUD's undo button.
		assertFalse(game.sprites.undo.isVisible());
		s.tap("Resume");
		// Resume closes the menu child scene and brings the HUD back.
		assertTrue(game.sprites.undo.isVisible() && !game.hasChildScene());
		// the Menu key opens it too
		s.key(KeyEvent.KEYCODE_MENU);
		// Reset asks first, and cell 0 is back at 2 only after OK.
		s.tap("Reset");
		assertTrue(s.shows("Clear the whole grid?"));
		s.tap("OK");
		assertEquals(2, game.sprites.getBox(0).state);
		Play.tap(s, game.sprites.menu);
		s.tap("Menu");
		s.run(1);
		assertTrue(s.top() instanceof CwScene);
	}

	@Test
	public void backClosesAnOpenDialogThenLeavesTheGame() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		Play.tap(s, game.sprites.menu);
		// The first back closes the menu child scene and the second leaves the game.
		s.back();
		assertFalse(game.hasChildScene());
		s.back();
		assertTrue(s.top() instanceof CwScene);
	}

	@Test
	public void progressIsSavedOnLeavingAndPlayContinuesIt() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// Cell 29 is filled in orange, and two taps take cell 0 to state 1.
		Play.tap(s, Play.selector(game, 1));
		Play.tap(s, game, 29);
		Play.tap(s, game, 0);
		Play.tap(s, game, 0);
		s.back();
		// The saved grid holds raw states, 1 for cell 0 and 0 for filled cell 29, while the
		// colours are saved in a separate list.
		assertEquals(Arrays.asList(1, 0), Arrays.asList(Preferences.getCrossword(s.main, 2).get(0), Preferences.getCrossword(s.main, 2).get(29)));
		assertEquals(1, (int) Preferences.getCrosswordColor(s.main, 2).get(29));
		// Two more backs reach the main menu, whose Play reopens the last game.
		s.back();
		s.back();
		s.tap("Play");
		s.run(1);
		game = Play.game(s);
		assertEquals(2, game.crossword.id);
		int[] states = Play.states(game);
		// Play.states shows the state-1 cell as -1 and the orange cell as its colour, 1.
		assertArrayEquals(new int[] {-1, 1}, new int[] {states[0], states[29]});
	}

	@Test
	public void aPausedGameIsSavedAndANewStartRestoresIt() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		Play.tap(s, game, 12);
		float zoom = game.camera.getZoomFactor();
		// Pausing stores the open game's id, 2, as the one to restore, and saves its grid.
		s.controller.pause();
		assertEquals(2, Preferences.getNeedToRestoreGame(s.main));
		assertEquals(0, (int) Preferences.getCrossword(s.main, 2).get(12));

		// the process is killed in the background and the game started again
		Screen again = Screen.start();
		// The new screen lands in the game itself, so Play.game finds it without any taps.
		game = Play.game(again);
		assertEquals(2, game.crossword.id);
		assertEquals(0, game.sprites.getBox(12).state);
		// The zoom from before the pause comes back too.
		assertEquals(zoom, game.camera.getZoomFactor(), 0.001f);
		again.back();
		// Leaving with back clears the restore flag to -1.
		assertEquals(-1, Preferences.getNeedToRestoreGame(again.main));
	}

	@Test
	public void theRulesFromTheHelpButtonPageRoundAndOpenTheArticle() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		Play.tap(s, game.sprites.question);
		String first = s.main.getString(R.string.rules0);
		assertTrue(s.shows(first));
		s.tap("Next");
		// Next goes from the rules0 page to the color_rules1 page.
		assertTrue(s.shows(s.main.getString(R.string.color_rules1)));
		s.tap("Back");
		s.tap("Back");
		// Back returns to the first page, and a second Back wraps round to the rules6 page.
		assertTrue(s.shows(s.main.getString(R.string.rules6)));
		s.tap("Next");
		s.tap("Read more on Wikipedia");
		Intent intent = shadowOf(s.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The article opens as an ACTION_VIEW intent on the article's address.
		assertEquals("https://en.wikipedia.org/wiki/Nonogram", intent.getDataString());
		s.tap("OK");
		// OK closes the rules, so the first page's text is gone and the undo button shows again.
		assertFalse(s.shows(first));
		assertTrue(game.sprites.undo.isVisible());
	}
}
