/*
 * Checks the puzzle catalogue in CrossMe.cw under Robolectric, with Preferences holding solved
 * flags, per-level counts and saved cells. The first test covers which puzzles open without
 * premium and how getCrosswordNext walks to the next open, unsolved one. The second covers how
 * checkCrosswordsCount flags levels that list more puzzles than stored. The third covers how
 * savePuzzle splits each cell byte into a state list and a colour list, and how loadPuzzle joins
 * them back.
 */
package com.telralin.crossme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telralin.crossme.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrosswordsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void withoutPremiumNextKeepsToOpenedUnsolvedPuzzles() {
		// The opened set is computed here, before any isCrosswordOpened or getCrosswordNext call
		// reads it.
		CrossMe.cw.updateOpenedCws();
		// level 0 and the first six of level 1 are open
		for (Crossword cw : CrossMe.cw.getCrosswords(0)) assertTrue(CrossMe.cw.isCrosswordOpened(cw.id));
		assertTrue(CrossMe.cw.isCrosswordOpened(8));
		assertFalse(CrossMe.cw.isCrosswordOpened(6));
		assertFalse(CrossMe.cw.isCrosswordOpened(180));

		// From -1 the walk starts at id 2, the first puzzle of level 0.
		assertEquals(2, CrossMe.cw.getCrosswordNext(-1));
		assertEquals(9, CrossMe.cw.getCrosswordNext(0));
		Preferences.setSolved(context, 71, true);
		Preferences.setSolved(context, 84, true);
		// After 9, the ids 71 and 84, now solved, are skipped and the walk lands on 5.
		assertEquals(5, CrossMe.cw.getCrosswordNext(9));
		// 6 follows 8 but is not open
		assertEquals(-1, CrossMe.cw.getCrosswordNext(8));
	}

	@Test
	public void countCheckFlagsLevelsThatGrew() {
		CrossMe.cw.checkCrosswordsCount();
		// level 0 lists its default 10; level 1 lists 33 against 14; random has no default
		assertFalse(Preferences.getCrosswordsHasNew(context, 0));
		assertTrue(Preferences.getCrosswordsHasNew(context, 1));
		assertTrue(Preferences.getCrosswordsHasNew(context, 8));
		assertEquals(33, Preferences.getCrosswordsCount(context, 1));

		Preferences.setCrosswordsHasNew(context, 1, false);
		// The stored count is already 33 after the first check, so this check finds no growth and
		// leaves the flag cleared.
		CrossMe.cw.checkCrosswordsCount();
		assertFalse(Preferences.getCrosswordsHasNew(context, 1));
	}

	@Test
	public void puzzleBytesKeepMarkersAndColours() {
		// Nothing is saved for id 9 yet, so loading gives null.
		assertNull(CrossMe.cw.loadPuzzle(9));
		byte[] data = {127, 3, 126, 0, 1};
		CrossMe.cw.savePuzzle(9, data);
		// Per these asserts, 127 is stored as state 1 and 126 as state 2, each with colour 0; the
		// plain values 3, 0 and 1 are stored as state 0 with that value as the colour.
		assertEquals(Arrays.asList(1, 0, 2, 0, 0), Preferences.getCrossword(context, 9));
		assertEquals(Arrays.asList(0, 3, 0, 0, 1), Preferences.getCrosswordColor(context, 9));
		assertArrayEquals(data, CrossMe.cw.loadPuzzle(9));
	}
}
