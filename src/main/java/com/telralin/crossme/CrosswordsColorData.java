package com.telralin.crossme;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Puzzles of the colour catalogue. Each is a placeholder picture listed in assets/data/puzzles.txt:
 * one solid shape on empty ground, its upper half in the first colour and its lower half in the
 * second.
 */
public class CrosswordsColorData {
	
	// id -> id, shape, width, height, upper colour, lower colour; read once
	private static HashMap<Integer, String[]> table;

	public static void setData(Context context, Crossword cw) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		String[] line = getLine(context, cw.id);
		cw.name = res.getIdentifier("puzzle_" + line[1], "string", pkg);
		cw.colors = new int[] {
				res.getColor(res.getIdentifier(line[4], "color", pkg)),
				res.getColor(res.getIdentifier(line[5], "color", pkg)) };
		
		int[][] picture = getPicture(context, cw.id);
		cw.vBoxCount = picture.length;
		cw.hBoxCount = picture[0].length;
		int[][] matrix = new int[cw.vBoxCount][cw.hBoxCount];
		int[][] colorMatrix = new int[cw.vBoxCount][cw.hBoxCount];
		for (int i = 0; i < cw.vBoxCount; i++) {
			for (int j = 0; j < cw.hBoxCount; j++) {
				if (picture[i][j] >= 0) {
					matrix[i][j] = 1;
					colorMatrix[i][j] = picture[i][j];
				}
			}
		}
		cw.makeClues(matrix, colorMatrix);
	}

	/**
	 * The picture row by row: palette index of each cell, -1 for empty ground. The shape is drawn
	 * in cell centres scaled to -1..1 across the grid.
	 */
	static int[][] getPicture(Context context, int id) {
		String[] line = getLine(context, id);
		String shape = line[1];
		int w = Integer.parseInt(line[2]);
		int h = Integer.parseInt(line[3]);
		int[][] picture = new int[h][w];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				double x = (2.0 * j + 1 - w) / w;
				double y = (2.0 * i + 1 - h) / h;
				double ax = Math.abs(x);
				double ay = Math.abs(y);
				boolean inside;
				if (shape.equals("circle")) {
					inside = x * x + y * y <= 0.8;
				} else if (shape.equals("diamond")) {
					inside = ax + ay <= 0.9;
				} else if (shape.equals("triangle")) {
					inside = y <= 0.8 && 2 * ax <= y + 0.9;
				} else if (shape.equals("cross")) {
					inside = Math.min(ax, ay) <= 0.3 && Math.max(ax, ay) <= 0.85;
				} else {
					// heart: (X^2 + Y^2 - 1)^3 <= X^2 Y^3, Y pointing up
					double hx = 1.3 * x;
					double hy = 0.25 - 1.3 * y;
					double q = hx * hx + hy * hy - 1;
					inside = q * q * q <= hx * hx * hy * hy * hy;
				}
				picture[i][j] = inside ? (i < h / 2 ? 0 : 1) : -1;
			}
		}
		return picture;
	}

	private static String[] getLine(Context context, int id) {
		if (table == null) {
			HashMap<Integer, String[]> lines = new HashMap<Integer, String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open("data/puzzles.txt")));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					String[] fields = line.split(" ");
					lines.put(Integer.valueOf(fields[0]), fields);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			table = lines;
		}
		return table.get(id);
	}
}
