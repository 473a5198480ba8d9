/*
 * Checks the random puzzle reached through Play.openRandom: its id, title and size, that New grid
 * builds a new scene with a different saved picture, and that finishing one leaves it unsolved and
 * draws a new picture. Play.picture reads the saved grid and colours, so comparing two reads shows
 * whether the grid changed.
 */
package com.telralin.crossme.scenes.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.Screen;
import com.telralin.crossme.scenes.CwScene;
import com.telralin.crossme.utils.Preferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomPuzzleTest {

	@Test
	public void aRandomPuzzleIsGeneratedAndNewGridMakesAnother() {
		Screen s = Play.start();
		GameScene game = Play.openRandom(s);
		RandomCrossword rc = (RandomCrossword) game.crossword;
		assertEquals(RandomCrossword.START_ID, rc.id);
		// The title is "Random" for grids narrower than 8 cells; otherwise it adds the size after
		// two spaces, e.g. "Random  10x12".
		assertTrue(s.shows(rc.hBoxCount < 8 ? "Random" : "Random  " + rc.hBoxCount + "x" + rc.vBoxCount));
		assertEquals(rc.hBoxCount * rc.vBoxCount, game.boxCount);
		int[] picture = Play.picture(rc);

		Play.tap(s, game.sprites.menu);
		s.tap("New grid");
		s.run(1);
		GameScene again = Play.game(s);
		assertNotEquals(game, again);
		assertFalse(Arrays.equals(picture, Play.picture(rc)));
		assertEquals(rc.hBoxCount * rc.vBoxCount, again.boxCount);
	}

	@Test
	public void aFinishedRandomPuzzleIsGeneratedAnew() {
		Screen s = Play.start();
		GameScene game = Play.openRandom(s);
		RandomCrossword rc = (RandomCrossword) game.crossword;
		int[] picture = Play.picture(rc);
		Play.solve(s, game, picture);
		Play.until(s, () -> s.shows("Continue"));
		s.run(1);
		s.tap("Continue");
		s.tap("Menu");
		s.run(1);
		assertTrue(s.top() instanceof CwScene);
		// Solving a random puzzle does not mark its id solved; the saved picture is replaced
		// instead.
		assertFalse(Preferences.getSolved(s.main, rc.id));
		assertFalse(Arrays.equals(picture, Play.picture(rc)));
	}
}
