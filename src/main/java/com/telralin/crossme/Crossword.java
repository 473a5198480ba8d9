package com.telralin.crossme;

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
}
