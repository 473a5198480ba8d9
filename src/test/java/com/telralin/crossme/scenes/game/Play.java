package com.telralin.crossme.scenes.game;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.billing.Stores;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossmecolor.premium.R;

import java.util.concurrent.Callable;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a puzzle through the screen for the game's tests: opens it from the menus, taps and drags
 * cells, and waits for the line checks, which run on their own thread in real time.
 */
final class Play {
	/**
	 * The circle of the first puzzle (id 2, "#1.1"): purple (0) above orange (1), -1 empty.
	 */
	static final int[] CIRCLE = {
			-1, -1, 0, -1, -1,
			-1, 0, 0, 0, -1,
			0, 0, 0, 0, 0,
			1, 1, 1, 1, 1,
			-1, 1, 1, 1, -1,
			-1, -1, 1, -1, -1 };

	private Play() {
	}

	/**
	 * Starts the game and skips the tutorial offered at the first launch.
	 */
	static Screen start() {
		Screen s = Screen.start();
		s.tap("Skip");
		return s;
	}

	/**
	 * Opens a puzzle from the main menu: Play, the level, the puzzle.
	 */
	static GameScene open(Screen s, String level, String puzzle) {
		s.tap("Play");
		s.tap(level);
		s.tap(puzzle);
		s.run(1);
		return game(s);
	}

	/**
	 * Swipes a list up to its end.
	 */
	static void swipeUp(Screen s) {
		for (int i = 0; i < 4; i++) {
			s.touch(MotionEvent.ACTION_DOWN, 160, 460);
			for (int y = 440; y >= 0; y -= 40)
				s.touch(MotionEvent.ACTION_MOVE, 160, y);
			s.touch(MotionEvent.ACTION_UP, 160, 0);
			s.run(0.1);
		}
	}

	/**
	 * Opens the first random puzzle, after the purchase dialog restored the premium order of a
	 * paid store.
	 */
	static GameScene openRandom(Screen s) {
		Stores.putPaid();
		s.tap("Play");
		swipeUp(s);
		s.tap("Level 9");
		s.tap("#9.1\n" + s.main.getString(R.string.premium));
		s.run(1);
		s.tap("#9.1");
		s.run(1);
		return game(s);
	}

	/**
	 * The saved grid of a random puzzle, as a picture.
	 */
	static int[] picture(RandomCrossword rc) {
		int[][] matrix = rc.load(RuntimeEnvironment.getApplication());
		int[][] colors = rc.loadColor(RuntimeEnvironment.getApplication());
		int[] picture = new int[rc.hBoxCount * rc.vBoxCount];
		for (int i = 0; i < picture.length; i++)
			picture[i] = matrix[i / rc.hBoxCount][i % rc.hBoxCount] == 0 ? -1 : colors[i / rc.hBoxCount][i % rc.hBoxCount];
		return picture;
	}

	static GameScene game(Screen s) {
		BaseScene scene = s.top();
		while (scene != null && !(scene instanceof GameScene))
			scene = scene.parent;
		return (GameScene) scene;
	}

	static void tap(Screen s, RectangularShape shape) {
		float[] p = s.toScreen(shape);
		s.tapAt(p[0], p[1]);
	}

	static void tap(Screen s, GameScene game, int cell) {
		tap(s, game.sprites.getBox(cell));
	}

	/**
	 * Holds the first cell until the long select, then moves through the others and lets go.
	 */
	static void drag(Screen s, GameScene game, int... cells) {
		float[] p = s.toScreen(game.sprites.getBox(cells[0]));
		s.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		s.run(0.6);
		for (int cell : cells) {
			p = s.toScreen(game.sprites.getBox(cell));
			s.touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
			s.run(0.05);
		}
		s.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		s.run(0.5);
	}

	static RectangularShape selector(GameScene game, int color) {
		for (int i = 0; i < game.sprites.hud.getChildCount(); i++) {
			IEntity child = game.sprites.hud.getChild(i);
			if (child instanceof GameSceneSprites.PressedRect && ((GameSceneSprites.PressedRect) child).colorId == color)
				return (RectangularShape) child;
		}
		return null;
	}

	/**
	 * Taps every cell of the picture in its colour (-1 cells are left blank).
	 */
	static void solve(Screen s, GameScene game, int[] picture) {
		for (int color = 0; color < game.crossword.colors.length; color++) {
			tap(s, selector(game, color));
			for (int cell = 0; cell < picture.length; cell++)
				if (picture[cell] == color)
					tap(s, game, cell);
		}
	}

	static int[] states(GameScene game) {
		int[] states = new int[game.boxCount];
		for (int i = 0; i < states.length; i++) {
			Box box = game.sprites.getBox(i);
			states[i] = box.state == 0 ? box.color : -box.state;
		}
		return states;
	}

	/**
	 * Lets the line checks run: until the condition holds, or a while when there is none.
	 */
	static void until(Screen s, Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 100; i++) {
				Thread.sleep(50);
				s.run(0.05);
				if (condition == null ? i == 9 : condition.call())
					return;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		assertTrue("condition not met", condition == null);
	}

	static void settle(Screen s) {
		until(s, null);
	}
}
