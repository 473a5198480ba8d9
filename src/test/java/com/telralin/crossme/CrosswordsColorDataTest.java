package com.telralin.crossme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CrosswordsColorDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * cells (palette index, -1 empty) are read from the grid side, so clue k must be the k-th run
	 * met, with its length and colour, and no run may be left over; an empty line has the clue 0.
	 */
	private static void assertLine(String where, int[] cells, int[] n, int[] cn) {
		int k = 0;
		for (int i = 0; i < cells.length; ) {
			if (cells[i] < 0) {
				i++;
				continue;
			}
			int start = i;
			while (i < cells.length && cells[i] == cells[start]) i++;
			assertTrue(where + " has more runs than clues", k < n.length);
			assertEquals(where + " clue " + k, i - start, n[k]);
			assertEquals(where + " colour " + k, cells[start], cn[k]);
			k++;
		}
		if (k == 0) {
			assertArrayEquals(where + " is empty", new int[] {0}, n);
		} else {
			assertEquals(where + " clue count", k, n.length);
		}
	}

	/** Checks every row (rightmost run first) and column (lowest run first) against picture. */
	private static void assertClues(Crossword cw, int[][] picture) {
		assertEquals(picture.length, cw.vBoxCount);
		assertEquals(picture[0].length, cw.hBoxCount);
		int hNum = 0, vNum = 0;
		for (int i = 0; i < cw.vBoxCount; i++) {
			int[] row = new int[cw.hBoxCount];
			for (int j = 0; j < cw.hBoxCount; j++) row[j] = picture[i][cw.hBoxCount - 1 - j];
			assertLine(cw.id + " row " + i, row, cw.l[i], cw.cl[i]);
			hNum = Math.max(hNum, cw.l[i].length);
		}
		for (int j = 0; j < cw.hBoxCount; j++) {
			int[] col = new int[cw.vBoxCount];
			for (int i = 0; i < cw.vBoxCount; i++) col[i] = picture[cw.vBoxCount - 1 - i][j];
			assertLine(cw.id + " column " + j, col, cw.t[j], cw.ct[j]);
			vNum = Math.max(vNum, cw.t[j].length);
		}
		assertEquals(hNum, cw.hNumCount);
		assertEquals(vNum, cw.vNumCount);
	}

	@Test
	public void everyCataloguePuzzleHasTheCluesOfItsPicture() {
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
				assertClues(cw, picture);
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
		for (int complication = 0; complication < 8; complication++) {
			RandomCrossword rc = (RandomCrossword) CrossMe.cw.getCrossword(RandomCrossword.START_ID + complication);
			rc.makeCrossword(context);
			assertClues(rc, getPicture(rc, context));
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
