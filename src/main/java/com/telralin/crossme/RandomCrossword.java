/*
 * Builds a random colour picture puzzle for one difficulty level, or restores the last one made
 * for that level. makeCrossword first reads back a cell grid, a colour-index grid and a palette
 * from Preferences. If both grids exist and match in size, they are reused. Otherwise getSize,
 * getColors and the stripe-filling steps generate new grids, and save stores them. Either way both
 * grids go to makeClues. Since id is START_ID plus complication, each difficulty keeps its own
 * single saved puzzle.
 */
package com.telralin.crossme;

import android.content.Context;

import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.Random;

public class RandomCrossword extends Crossword {
	private int complication;

	private static final Random random = new Random();

	/**
	 * Added to complication to form id, so each difficulty level reads and writes its own
	 * Preferences slot.
	 */
	public static final int START_ID = 450;

	/**
	 * These are colour resource ids; getColors resolves them through getResources().getColor, so
	 * the palette holds colour values, not ids.
	 */
	private static int[] allColors = new int[] {
		R.color.green, R.color.light_green, R.color.brown, R.color.light_brown,
				R.color.yellow, R.color.sky, R.color.black, R.color.red,
				R.color.light_red, R.color.blue, R.color.light_blue,
				R.color.white, R.color.light_grey, R.color.grey,
				R.color.turquoise, R.color.pink, R.color.light_pink,
				R.color.dark_pink, R.color.orange, R.color.purple,
				R.color.light_purple, R.color.marengo };

	public RandomCrossword(int level, int complication) {
		super(START_ID + complication, level);
		this.complication = complication;

		name = R.string.random;
	}

	/**
	 * Загрузка сохранённого поля кроссворда
	 * 
	 * @param context
	 *            Контекст
	 */
	public int[][] load(Context context) {
		int[][] t;
		ArrayList<Integer> data;

		// A stored width of 0 means nothing is saved, so this returns null and makeCrossword
		// generates a new puzzle.
		int width = Preferences.getRandomCrosswordWidth(context, id);
		if (width == 0)
			t = null;
		else {
			data = Preferences.getRandomCrosswordData(context, id);

			// Integer division drops trailing values that do not fill a whole row: 23 values at
			// width 5 give 4 rows.
			int rows = data.size() / width;
			t = new int[rows][];

			for (int i = 0; i < rows; i++) {
				t[i] = new int[width];

				for (int j = 0; j < width; j++) {
					t[i][j] = data.get(i * width + j);
				}
			}
		}

		return t;
	}

	/**
	 * Rebuilds the per-cell palette indexes the same way as load, using the same stored width.
	 */
	public int[][] loadColor(Context context) {
		int[][] t;
		ArrayList<Integer> data;

		int width = Preferences.getRandomCrosswordWidth(context, id);
		if (width == 0)
			t = null;
		else {
			data = Preferences.getRandomCrosswordColorData(context, id);

			int rows = data.size() / width;
			t = new int[rows][];

			for (int i = 0; i < rows; i++) {
				t[i] = new int[width];

				for (int j = 0; j < width; j++) {
					t[i][j] = data.get(i * width + j);
				}
			}
		}

		return t;
	}

	public int[] loadColors(Context context) {
		ArrayList<Integer> data = Preferences.getRandomCrosswordColors(context,
				id);

		int[] colors = new int[data.size()];

		for (int i = 0; i < data.size(); i++) {
			colors[i] = data.get(i);
		}

		return colors;
	}

	/**
	 * Сохранение поля кроссворда
	 * 
	 * @param context
	 *            Контекст
	 */
	public void save(Context context, int[][] values, int[][] colors,
			int[] importantColors) {
		ArrayList<Integer> data = new ArrayList<Integer>();
		ArrayList<Integer> colorsData = new ArrayList<Integer>();

		// The width is taken from the first row, so every row of values and of colors must be at
		// least that long.
		int w = values[0].length;
		int cellCount = w * values.length;
		for (int i = 0; i < cellCount; i++) {
			// i / w and i % w walk the grid row by row, the same order that load reads back with i
			// * width + j.
			data.add(values[i / w][i % w]);
			colorsData.add(colors[i / w][i % w]);
		}
		Preferences.setRandomCrosswordWidth(context, id, w);
		Preferences.setRandomCrosswordData(context, id, data);
		Preferences.setRandomCrosswordColorData(context, id, colorsData);

		ArrayList<Integer> colorsList = new ArrayList<Integer>();
		for (int i = 0; i < importantColors.length; i++) {
			colorsList.add(importantColors[i]);
		}

		Preferences.setRandomCrosswordColors(context, id, colorsList);
	}

	private int[] getColors(Context context) {
		int[] currentColors;
		if (!CrossMe.isColor()) {
			currentColors = new int[1];
			currentColors[0] = 0;
		} else {
			// nextInt(6) gives 0 to 5 and values below 2 are raised to 2, so the palette has 2 to
			// 5 colours, with 2 the most likely.
			int colorsCount = random.nextInt(6);
			if (colorsCount < 2)
				colorsCount = 2;

			currentColors = new int[colorsCount];

			for (int i = 0; i < currentColors.length; i++) {
				boolean exist = true;
				int newColor = 0;

				// pick random colors until one not yet used is found
				while (exist) {
					int colorID = allColors[random.nextInt(allColors.length)];
					newColor = context.getResources().getColor(colorID);
					exist = false;

					// Each new colour is compared against the whole array, so a colour already
					// picked is drawn again.
					for (int color : currentColors) {
						if (color == newColor) {
							exist = true;
							break;
						}
					}
				}

				currentColors[i] = newColor;
			}
		}

		return currentColors;
	}

	@Override
	public void makeCrossword(Context context) {
		int[][] matrix = load(context);
		int[][] colorMatrix = loadColor(context);
		colors = loadColors(context);

		if (matrix != null && colorMatrix != null && matrix.length != 0
				&& colorMatrix.length != 0
				&& matrix.length == colorMatrix.length
				&& matrix[0].length == colorMatrix[0].length) {
			hBoxCount = matrix[0].length;
			vBoxCount = matrix.length;
		} else {
			int[] size = getSize();
			hBoxCount = size[0];
			vBoxCount = size[1];

			// A cell is filled unless nextInt(kMax) returns 0. At complication 0, kMax is 7, so 6
			// cells in 7 are filled; at complication 7, (int) 2.1 is 2, so half are filled.
			int kMax = (int) (7 - 0.7 * complication);

			colors = getColors(context);

			matrix = new int[vBoxCount][];
			colorMatrix = new int[vBoxCount][];

			int colorId;
			int i;
			int j;
			int val;
			int startIndex;
			int stopIndex;

			// This single palette index is the background colour of every cell until the row and
			// column stripes overwrite it.
			colorId = random.nextInt(colors.length);

			for (i = 0; i < vBoxCount; i++) {
				matrix[i] = new int[hBoxCount];
				colorMatrix[i] = new int[hBoxCount];

				for (j = 0; j < hBoxCount; j++) {
					val = random.nextInt(kMax);
					if (val > 0)
						val = 1;
					else
						val = 0;
					matrix[i][j] = val;

					colorMatrix[i][j] = colorId;
				}
			}

			for (i = 0; i < vBoxCount; i++) {
				// (10 - complication) / 2 is integer division: 5 at complication 0 and 1 at
				// complication 7, so easier levels draw larger stripe ends.
				colorId = random.nextInt(hBoxCount * ((10 - complication) / 2));

				val = random.nextInt(colors.length);

				startIndex = random.nextInt(hBoxCount);
				// stopIndex is an end position, not a length. With width 10, start 2 and draw 7,
				// the stripe covers columns 2 to 6. With start 5 and draw 3, nothing is painted.
				// When start plus draw exceeds 10, the stripe runs to the edge.
				stopIndex = colorId;
				if (colorId + startIndex > hBoxCount)
					stopIndex = hBoxCount;

				for (j = startIndex; j < stopIndex; j++) {
					colorMatrix[i][j] = val;
				}
			}

			// The same stripe rule runs down each column, so column stripes overwrite row stripes
			// where they cross.
			for (i = 0; i < hBoxCount; i++) {
				colorId = random.nextInt(vBoxCount * ((10 - complication) / 2));

				val = random.nextInt(colors.length);

				startIndex = random.nextInt(vBoxCount);
				stopIndex = colorId;
				if (colorId + startIndex > vBoxCount)
					stopIndex = vBoxCount;

				for (j = startIndex; j < stopIndex; j++) {
					colorMatrix[j][i] = val;
				}
			}

			// The puzzle is saved before clues are built, so reopening this difficulty restores
			// it.
			save(context, matrix, colorMatrix, colors);
		}

		makeClues(matrix, colorMatrix);

	}

	/**
	 * Получаем размер поля
	 */
	private int[] getSize() {
		int minSize = 0;
		int maxSize = 0;
		// A complication outside 0 to 7 leaves maxSize at 0, and nextInt(0) throws
		// IllegalArgumentException.
		switch (complication) {
		case 0:
			minSize = 5;
			maxSize = 10;
			break;
		case 1:
			minSize = 5;
			maxSize = 15;
			break;
		case 2:
			minSize = 10;
			maxSize = 20;
			break;
		case 3:
			minSize = 12;
			maxSize = 25;
			break;
		case 4:
			minSize = 15;
			maxSize = 30;
			break;
		case 5:
			minSize = 17;
			maxSize = 35;
			break;
		case 6:
			minSize = 20;
			maxSize = 40;
			break;
		case 7:
			minSize = 22;
			maxSize = 45;
			break;
		}

		// A draw below minSize has minSize added, which keeps each size within minSize to
		// maxSize-1; at complication 0 a draw of 3 becomes 8. makeCrossword uses the first value
		// as hBoxCount.
		int v = random.nextInt(maxSize);
		if (v < minSize)
			v += minSize;
		int h = random.nextInt(maxSize);
		if (h < minSize)
			h += minSize;
		return new int[] { v, h };
	}

}
