package com.telralin.crossme;

import android.content.Context;

/**
 * Level constants run 0 to 8 without gaps; Crosswords loops levels 0 to getLevelsCount()-1, so any
 * new level needs that count changed too.
 */
public class Crossword {
	
	public static final int LEVEL_FREE = 0;

	public static final int LEVEL_1 	= 1;
	public static final int LEVEL_2 	= 2;
	public static final int LEVEL_3 	= 3;
	public static final int LEVEL_4 	= 4;
	public static final int LEVEL_5 	= 5;
	public static final int LEVEL_6 	= 6;
	public static final int LEVEL_7 	= 7;
	public static final int LEVEL_RANDOM  = 8;
	
	public int name;
	public final int id;
	public final int level;
	public int vNumCount;
	public int hNumCount;
	public int hBoxCount;
	public int vBoxCount;
	public int[][] l;
	public int[][] ct;
	public int[][] cl;
	public int[][] t;
	public int[] colors;
	
	public Sources source = Sources.UNKNOWN;	
	public static enum Sources {UNKNOWN, NONOGRAMS_RU};
	
	public Crossword(int id, int level) {
		this.id = id;
		this.level = level;
	}

	/**
	 * Catalogue puzzles are filled when the catalogue is built; generated ones make their grid here.
	 */
	public void makeCrossword(Context context) {
	}

	/**
	 * Derives the clues, their colours and the clue counts from a picture of vBoxCount rows of
	 * hBoxCount cells: matrix has 1 for a filled cell, colorMatrix the palette index of each cell.
	 */
	public void makeClues(int[][] matrix, int[][] colorMatrix) {
		int k = 0;
		int c = 0;
		int cell = 0;

		hNumCount = 0;
		vNumCount = 0;

		t = new int[hBoxCount][];
		ct = new int[hBoxCount][];

		int tmpVal = -1;
		int tmpColor = -1;

		for (int i = 0; i < hBoxCount; i++) {
			tmpVal = -1;
			tmpColor = -1;

			k = 0;

			// Columns are read bottom to top, so the clues in t[i] list the lowest run first.
			for (int j = vBoxCount - 1; j >= 0; j--) {
				cell = matrix[j][i];
				int cellColor = colorMatrix[j][i];

				// Counting pass: a filled cell starts a new clue whenever its value or color
				// differs from the cell before, which sizes t[i] and ct[i] exactly for the second
				// pass.
				if (!(cell == tmpVal && cellColor == tmpColor)) {
					if (cell == 1)
						k++;
				}
				tmpVal = cell;
				tmpColor = cellColor;
			}

			// An empty column gets the single clue 0, which the line check slashes while the column has
			// no coloured box.
			if (k == 0)
				k = 1;
			if (k > vNumCount)
				vNumCount = k;

			t[i] = new int[k];
			ct[i] = new int[k];

			c = 0;
			int cc = 0;
			k = 0;
			tmpVal = -1;
			tmpColor = -1;

			for (int j = vBoxCount - 1; j >= 0; j--) {
				cell = matrix[j][i];
				cc = colorMatrix[j][i];

				if (tmpColor == -1)
					tmpColor = cc;

				// Closes the current run when an empty cell follows a non-empty one or the filled
				// color index changes, so two touching runs of different colors give two clues.
				if (((cell == 0) && (cell != tmpVal))
						|| ((cell == 1) && (tmpColor != cc))) {
					if (k != 0) {
						t[i][c] = k;
						ct[i][c] = tmpColor;
						k = 0;
						c++;
					}
				}
				if (cell == 1)
					k++;
				tmpVal = cell;
				tmpColor = cc;
			}

			if (k != 0) {
				t[i][c] = k;
				// The final run's color is that of the last cell read, because any color change
				// would already have closed the run.
				ct[i][c] = cc;
			}
		}

		l = new int[vBoxCount][];
		cl = new int[vBoxCount][];

		for (int i = 0; i < vBoxCount; i++) {
			tmpVal = -1;
			tmpColor = -1;

			k = 0;

			// Rows are read right to left, so l[i] lists the rightmost run first.
			for (int j = hBoxCount - 1; j >= 0; j--) {
				cell = matrix[i][j];
				int cellColor = colorMatrix[i][j];

				if (!(cell == tmpVal && cellColor == tmpColor)) {
					if (cell == 1)
						k++;
				}
				tmpVal = cell;
				tmpColor = cellColor;
			}

			// An empty row gets the single clue 0, which the line check slashes while the row has
			// no coloured box.
			if (k == 0)
				k = 1;
			if (k > hNumCount)
				hNumCount = k;

			l[i] = new int[k];
			cl[i] = new int[k];

			c = 0;
			k = 0;
			int cc = 0;

			tmpVal = -1;
			tmpColor = -1;

			for (int j = hBoxCount - 1; j >= 0; j--) {
				cell = matrix[i][j];
				cc = colorMatrix[i][j];

				if (tmpColor == -1)
					tmpColor = cc;

				if (((cell == 0) && (cell != tmpVal))
						|| ((cell == 1) && (tmpColor != cc))) {
					if (k != 0) {
						l[i][c] = k;
						cl[i][c] = tmpColor;
						k = 0;
						c++;
					}
				}
				if (cell == 1)
					k++;
				tmpVal = cell;
				tmpColor = cc;
			}

			if (k != 0) {
				l[i][c] = k;
				cl[i][c] = cc;
			}
		}
	}
}
