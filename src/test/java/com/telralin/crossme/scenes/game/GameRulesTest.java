package com.telralin.crossme.scenes.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.utils.Preferences;

import java.util.Arrays;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the game's jobs rest on: the line check, the completion, the drag and its undo.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private static final int O = -2, X = -1;

	/**
	 * Opens the first random puzzle with a grid of the test's own (palette red, green).
	 */
	private static GameScene openGrid(Screen s, int[][] values, int[][] colors) {
		RandomCrossword rc = (RandomCrossword) CrossMe.cw.getCrossword(RandomCrossword.START_ID);
		rc.save(s.main, values, colors, new int[] {0xffff0000, 0xff00ff00});
		return Play.openRandom(s);
	}

	/**
	 * Sets a row (a colour, X crossed, O blank), lets the game check it and asserts which clues it
	 * struck out, from the right.
	 */
	private static void assertStruck(Screen s, GameScene game, String struck, int row, int... cells) {
		for (int i = 0; i < cells.length; i++) {
			Box box = game.sprites.getBox(row * game.hBoxCount + i);
			box.setColor(Math.max(0, cells[i]));
			box.setState(cells[i] >= 0 ? 0 : cells[i] == X ? 1 : 2);
		}
		game.checkXLine(row);
		Play.until(s, () -> struck.equals(getStruck(game, row)));
		Play.settle(s);
		assertEquals(struck, getStruck(game, row));
	}

	private static String getStruck(GameScene game, int row) {
		String struck = "";
		for (Sprite slash : game.sprites.leftNumMap.get(game.vNumCount + row))
			struck += slash.isVisible() ? "x" : "-";
		return struck;
	}

	@Test
	public void aClueIsStruckWhenItsRunIsInPlaceWithTheGapsItsColoursNeed() {
		Screen s = Play.start();
		// row 0 reads 2 red, 1 red, 2 green; row 1 is empty
		GameScene game = openGrid(s, new int[][] {{1, 1, 0, 1, 1, 1}, {0, 0, 0, 0, 0, 0}},
				new int[][] {{0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 0, 0}});
		assertArrayEquals(new int[] {2, 1, 2}, game.crossword.l[0]);
		assertStruck(s, game, "xxx", 0, 0, 0, O, 0, 1, 1);
		// runs of one colour need a gap, a cross is one, different colours may touch
		assertStruck(s, game, "---", 0, 0, 0, 0, 0, 1, 1);
		assertStruck(s, game, "xxx", 0, 0, 0, X, 0, 1, 1);
		// a run of the wrong colour spoils the line
		assertStruck(s, game, "---", 0, 0, 0, O, 0, 0, 1);
		// runs in their places are struck while others are missing or short
		assertStruck(s, game, "x-x", 0, 0, 0, O, O, 1, 1);
		assertStruck(s, game, "---", 0, 0, O, O, O, O, O);
		// the clue 0 of an empty line: blank or crossed cells only
		assertStruck(s, game, "x", 1, O, X, O, O, O, O);
		assertStruck(s, game, "-", 1, O, X, 0, O, O, O);
	}

	@Test
	public void anyGridThatMeetsEveryClueSolvesThePuzzle() {
		Screen s = Play.start();
		// one red cell in two corners: the other diagonal meets the clues as well
		GameScene game = openGrid(s, new int[][] {{1, 0, 0}, {0, 0, 0}, {0, 0, 1}}, new int[3][3]);
		Play.tap(s, game, 2);
		Play.tap(s, game, 6);
		// a stray fill in the empty middle row and column
		Play.tap(s, game, 4);
		Play.settle(s);
		assertFalse(Preferences.getSolved(s.main, game.crossword.id));
		// crossed, it counts as empty
		Play.tap(s, game, 4);
		Play.until(s, () -> s.shows("Continue"));
		assertTrue(Preferences.getSolved(s.main, game.crossword.id));
	}

	@Test
	public void aDragKeepsToTheRowOrColumnOfItsFirstMoveAndGoingBackUnpaints() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		// along row 2, then down to row 3 and back
		Play.drag(s, game, 10, 11, 17, 11);
		// along column 2, then right
		Play.drag(s, game, 2, 7, 13);
		int[] states = Play.states(game);
		assertArrayEquals(new int[] {0, 0, 0, 0, O, O, 0, O}, new int[] {states[10], states[11], states[2], states[7],
				states[13], states[17], states[12], states[16]});
	}

	@Test
	public void oneUndoTakesBackAWholeDragAndOnlyWhatItChanged() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		Play.tap(s, game, 11);
		Play.tap(s, game, 13);
		Play.tap(s, game, 13);
		Play.tap(s, Play.selector(game, 1));
		// orange over a purple cell and a crossed one, to the end, back and to the end again
		Play.drag(s, game, 10, 14, 12, 14);
		assertArrayEquals(new int[] {1, 1, 1, 1, 1}, Arrays.copyOfRange(Play.states(game), 10, 15));
		Play.tap(s, game.sprites.undo);
		assertArrayEquals(new int[] {O, 0, O, X, O}, Arrays.copyOfRange(Play.states(game), 10, 15));
		Play.tap(s, game.sprites.undo);
		assertArrayEquals(new int[] {O, 0, O, 0, O}, Arrays.copyOfRange(Play.states(game), 10, 15));
		// a tap and a long press in orange on the purple cell: undo gives it back its purple
		Play.tap(s, game, 11);
		Play.tap(s, game.sprites.undo);
		Play.drag(s, game, 11);
		Play.tap(s, game.sprites.undo);
		assertEquals(0, game.sprites.getBox(11).state);
		assertEquals(0, game.sprites.getBox(11).color);
	}

	@Test
	public void aDragAtTheEdgeScrollsOnToTheFirstCell() {
		Screen s = Play.start();
		GameScene game = Play.open(s, "Level 1", "#1.1");
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		s.key(KeyEvent.KEYCODE_VOLUME_UP);
		// the field moved left until the first column is out of sight
		for (int i = 0; i < 9 && game.camera.getCenterX() - game.camera.getWidth() / 2 <= game.sprites.getBox(1).getX(); i++) {
			s.touch(MotionEvent.ACTION_DOWN, 250, 400);
			s.touch(MotionEvent.ACTION_MOVE, 200, 400);
			s.touch(MotionEvent.ACTION_UP, 200, 400);
			s.run(1);
		}
		float[] p = s.toScreen(game.sprites.getBox(3));
		s.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		s.run(0.6);
		s.touch(MotionEvent.ACTION_MOVE, p[0] - 30, p[1]);
		s.touch(MotionEvent.ACTION_MOVE, 5, p[1]);
		s.run(2);
		s.touch(MotionEvent.ACTION_UP, 5, p[1]);
		assertArrayEquals(new int[] {0, 0, 0, 0}, Arrays.copyOfRange(Play.states(game), 0, 4));
	}
}
