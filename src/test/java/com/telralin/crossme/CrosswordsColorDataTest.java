package com.telralin.crossme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CrosswordsColorDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills the puzzle from its picture (palette index, -1 empty) as saved progress and loads it in
	 * a game, opened here whatever the catalogue's locks: the game's own line check marks it solved
	 * only if every row and column holds the runs of its clues. The clue areas fit the clues.
	 */
	private static void assertSolvedByTheGame(Screen s, Crossword cw, int[][] picture) {
		ArrayList<Integer> states = new ArrayList<Integer>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int[] row : picture) {
			for (int cell : row) {
				states.add(cell < 0 ? 2 : 0);
				colors.add(Math.max(cell, 0));
			}
		}
		Preferences.setCrossword(s.main, cw.id, states);
		Preferences.setCrosswordColor(s.main, cw.id, colors);
		GameScene game = new GameScene(s.main.scene, cw.id);
		game.load();
		game.onDestroySafely();
		assertTrue(cw.id + " solved", Preferences.getSolved(s.main, cw.id));
		int hNum = 0, vNum = 0;
		for (int[] clues : cw.l) hNum = Math.max(hNum, clues.length);
		for (int[] clues : cw.t) vNum = Math.max(vNum, clues.length);
		assertEquals(Arrays.asList(hNum, vNum), Arrays.asList(cw.hNumCount, cw.vNumCount));
	}

	@Test
	public void everyCataloguePuzzleHasTheCluesOfItsPicture() {
		Screen s = Screen.start();
		Crossword first = CrossMe.cw.getCrossword(2);
		assertEquals(R.string.puzzle_circle, first.name);
		assertArrayEquals(new int[] {context.getResources().getColor(R.color.purple),
				context.getResources().getColor(R.color.orange)}, first.colors);

		Set<Integer> ids = new HashSet<Integer>();
		int lastSize = 0;
		for (int level = 0; level < 8; level++) {
			int size = 0;
			for (Crossword cw : CrossMe.cw.getCrosswords(level)) {
				ids.add(cw.id);
				assertNotEquals(R.string.random, cw.name);
				assertTrue(context.getString(cw.name).length() > 0);
				assertEquals(2, cw.colors.length);
				assertNotEquals(cw.colors[0], cw.colors[1]);
				int[][] picture = CrosswordsColorData.getPicture(context, cw.id);
				assertEquals(Arrays.asList(cw.vBoxCount, cw.hBoxCount), Arrays.asList(picture.length, picture[0].length));
				assertSolvedByTheGame(s, cw, picture);
				// both colours and empty ground appear, within the sizes random puzzles take
				Set<Integer> cells = new HashSet<Integer>();
				for (int[] row : picture) for (int cell : row) cells.add(cell);
				assertEquals(cw.id + " cells", 3, cells.size());
				assertTrue(cw.hBoxCount >= 5 && cw.hBoxCount <= 44 && cw.vBoxCount >= 5 && cw.vBoxCount <= 44);
				size += cw.hBoxCount * cw.vBoxCount;
			}
			size /= CrossMe.cw.getCrosswords(level).size();
			assertTrue("level " + level + " is larger", size > lastSize);
			lastSize = size;
		}
		assertEquals(199, ids.size());
		for (int id = 0; id < 199; id++) assertTrue(ids.contains(id));
	}

	private static int[][] getPicture(RandomCrossword rc, Context context) {
		int[][] matrix = rc.load(context);
		int[][] picture = rc.loadColor(context);
		for (int i = 0; i < matrix.length; i++)
			for (int j = 0; j < matrix[i].length; j++)
				if (matrix[i][j] == 0) picture[i][j] = -1;
		return picture;
	}

	@Test
	public void randomPuzzlesBuildTheCluesOfTheirGrid() {
		Screen s = Screen.start();
		for (int complication = 0; complication < 8; complication++) {
			RandomCrossword rc = (RandomCrossword) CrossMe.cw.getCrossword(RandomCrossword.START_ID + complication);
			rc.makeCrossword(context);
			assertSolvedByTheGame(s, rc, getPicture(rc, context));
		}
		// a saved grid is built again: colours 0 and 1, one empty row
		RandomCrossword rc = (RandomCrossword) CrossMe.cw.getCrossword(RandomCrossword.START_ID);
		rc.save(context, new int[][] {{1, 1, 0}, {0, 0, 0}}, new int[][] {{0, 1, 0}, {0, 0, 0}}, new int[] {5, 6});
		rc.makeCrossword(context);
		assertArrayEquals(new int[][] {{1, 1}, {0}}, rc.l);
		assertArrayEquals(new int[][] {{1, 0}, {0}}, rc.cl);
		assertArrayEquals(new int[][] {{1}, {1}, {0}}, rc.t);
		assertArrayEquals(new int[] {5, 6}, rc.colors);
	}

	/**
	 * Column strips are painted last and mostly reach the bottom, so in a tall grid the lowest run
	 * of a column starts where its strip does. Strips started anywhere in the column make that run
	 * start below row hBoxCount in nearly half the columns; strips started within the row width do
	 * so only where a strip ends early, in about one of six. Over 500 columns the threshold of
	 * three in ten lies more than seven standard deviations from either.
	 */
	@Test
	public void columnStripsStartAnywhereInTheirColumn() {
		RandomCrossword rc = (RandomCrossword) CrossMe.cw.getCrossword(RandomCrossword.START_ID + 1);
		int columns = 0, low = 0;
		while (columns < 500) {
			Preferences.removeRandomCrosswordData(context, rc.id);
			rc.makeCrossword(context);
			if (rc.vBoxCount < rc.hBoxCount + 3) continue;
			int[][] colors = rc.loadColor(context);
			for (int j = 0; j < rc.hBoxCount; j++) {
				int i = rc.vBoxCount - 1;
				while (i > 0 && colors[i - 1][j] == colors[rc.vBoxCount - 1][j]) i--;
				if (i >= rc.hBoxCount) low++;
				columns++;
			}
		}
		assertTrue(low + " of " + columns, low * 10 > columns * 3);
	}
}
