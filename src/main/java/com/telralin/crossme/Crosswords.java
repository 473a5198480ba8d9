/*
 * Holds the in-memory puzzle catalogue and answers questions about it: per-level lists, level
 * names, difficulty labels, scores, solved counts and which puzzle to play next. The constructor
 * runs init, which clears the list and calls one empty pack hook per level, from free to random. A
 * subclass fills the catalogue by overriding those hooks, and the list order is the order in which
 * they add puzzles. Opened ids start empty and are filled only by updateOpenedCws, which a
 * subclass overrides; until it runs, a player without the premium purchase has no next puzzle.
 * Solved state and stored per-level counts live in Preferences, read through the held context.
 */
package com.telralin.crossme;

import android.content.Context;

import com.telralin.crossme.billing.BillingUtils;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class Crosswords {
	
	/**
	 * Every puzzle of all levels, in the order the pack hooks added them; the next-puzzle search
	 * walks this order across level boundaries.
	 */
	protected ArrayList<Crossword> crosswords;
	/**
	 * opened ids
	 */
	protected Set<Integer> openedIds;
	protected Context context;
	
	public Crosswords(Context context) {
		crosswords = new ArrayList<Crossword>();
		openedIds = new HashSet<Integer>();
		this.context = context;
		init();
	}

	public void onDestroy() {
		this.context = null;
		crosswords.clear();
	}
		
	/**
	 * Linear search by id; an id not in the catalogue returns the first puzzle added instead.
	 */
	public Crossword getCrossword(int id) {
		for (Crossword cw: crosswords) {
			if (cw.id == id) return cw;
		}		
		return crosswords.get(0);
	}
	
	public abstract byte[] loadPuzzle(int id);
	public abstract void savePuzzle(int id, byte[] colorData);	

	/**
	 * Nine levels, matching the constants LEVEL_FREE (0) through LEVEL_RANDOM (8); the loops below
	 * use it as the level range.
	 */
	public static int getLevelsCount() {
		return 9;
	}
	
	/**
	 * Levels outside 0 to 8 give an empty string.
	 */
	public String getLevelName(int level) {
		String name = "";
		switch (level) {
		case Crossword.LEVEL_FREE:
			name = context.getString(R.string.level_label_0);
			break;
		case Crossword.LEVEL_1:
			name = context.getString(R.string.level_label_1);
			break;				
		case Crossword.LEVEL_2:
			name = context.getString(R.string.level_label_2);
			break;				
		case Crossword.LEVEL_3:
			name = context.getString(R.string.level_label_3);
			break;				
		case Crossword.LEVEL_4:
			name = context.getString(R.string.level_label_4);
			break;
		case Crossword.LEVEL_5:
			name = context.getString(R.string.level_label_5);
			break;
		case Crossword.LEVEL_6:
			name = context.getString(R.string.level_label_6);
			break;
		case Crossword.LEVEL_7:
			name = context.getString(R.string.level_label_7);
			break;
		case Crossword.LEVEL_RANDOM:
			name = context.getString(R.string.level_label_random);
			break;
		}
		return name;
	}
	
	/**
	 * Sums each level's solved count times its score; e.g. 3 solved level-3 puzzles and 2 solved
	 * level-7 puzzles give 3*20 + 2*100 = 260. Random puzzles add nothing.
	 */
	public int getTotalScore() {
		int score = 0;
		int levels = getLevelsCount();
		for (int i = 0; i < levels; i++) {
			score += getSolvedCount(i) * getLevelScore(i);
		}
		return score;
	}

	/**
	 * The random level and any unknown level fall through to 0.
	 */
	public static int getLevelScore(int level) {
		int score = 0;
		switch (level) {
		case Crossword.LEVEL_FREE:
			score = 5;
			break;
		case Crossword.LEVEL_1:
			score = 10;
			break;				
		case Crossword.LEVEL_2:
			score = 10;
			break;				
		case Crossword.LEVEL_3:
			score = 20;
			break;				
		case Crossword.LEVEL_4:
			score = 20;
			break;
		case Crossword.LEVEL_5:
			score = 50;
			break;
		case Crossword.LEVEL_6:
			score = 50;
			break;
		case Crossword.LEVEL_7:
			score = 100;
			break;
		}
		return score;		
	}

	public String getLevelDifficulty(int level) {
		String name = "";
		switch (level) {
		case Crossword.LEVEL_FREE:
			name = context.getString(R.string.easy);
			break;
		case Crossword.LEVEL_1:
			name = context.getString(R.string.easy);
			break;				
		case Crossword.LEVEL_2:
			name = context.getString(R.string.easy);
			break;				
		case Crossword.LEVEL_3:
			name = context.getString(R.string.normal);
			break;				
		case Crossword.LEVEL_4:
			name = context.getString(R.string.normal);
			break;
		case Crossword.LEVEL_5:
			name = context.getString(R.string.advanced);
			break;
		case Crossword.LEVEL_6:
			name = context.getString(R.string.advanced);
			break;
		case Crossword.LEVEL_7:
			name = context.getString(R.string.expert);
			break;
		case Crossword.LEVEL_RANDOM:
			name = context.getString(R.string.different);
			break;
		}
		return name;
	}

	public int getSolvedCount(int level) {
		int count = 0;
		ArrayList<Crossword> cws = getCrosswords(level);		
		for (Crossword cw: cws) {
			if (Preferences.getSolved(context, cw.id)) {
				++count;				
			}
		}		
		return count;
	}
	
	public int getCrosswordsCount(int level) {
		return getCrosswords(level).size();
	}
	
	/**
	 * Returns the live list, so changes to it alter the catalogue itself.
	 */
	public ArrayList<Crossword> getAllCrosswords() {
		return crosswords;
	}

	/**
	 * Builds a fresh list on each call, keeping catalogue order.
	 */
	public ArrayList<Crossword> getCrosswords(int level) {
		ArrayList<Crossword> cws = new ArrayList<Crossword>();
		for (Crossword cw: crosswords) {
			if (level == cw.level) {
				cws.add(cw);
			}
		}		
		return cws;
	}
	
	/**
	 * Opened & Purchased cws
	 */
	private ArrayList<Crossword> getCrosswords() {
		// With the premium purchase the whole live list is used; otherwise only puzzles whose ids
		// are in openedIds, so the result depends on updateOpenedCws having run.
		ArrayList<Crossword> cws;		
		if (BillingUtils.isPurchased(context, "premium")) {
			cws = crosswords;
		} else {
			//add opened ids
			cws = new ArrayList<Crossword>();
			for (Crossword cw: crosswords) {
				if (isCrosswordOpened(cw.id)) {
					cws.add(cw);
				}
			}	
		}
		return cws;
	}
		
	/**
	 * Returns the first unsolved puzzle after id, stepping over solved ones by moving the target
	 * forward; e.g. with order 9, 71, 84 and 71 solved, asking for 9 moves the target to 71 and
	 * returns 84. Gives -1 when id is absent or last, or when every later puzzle is solved.
	 */
	public int getCrosswordNext(int id) {		
		ArrayList<Crossword> cws = getCrosswords();			
		int idNext = -1;
		int idPrev = -1;		
		for (Crossword cw: cws) {
			if (idPrev == id) {				
				if (!Preferences.getSolved(context, cw.id)) {
					idNext = cw.id;
					break;
				} else {
					idPrev = cw.id;
					id = idPrev;
					continue;
				}							
			}
			idPrev = cw.id;			
		}		
		return idNext;
	}
	
	public void initCrosswordsCount() {
		for (int i = 0; i < getLevelsCount(); i++) {
			Preferences.setCrosswordsCount(context, i, getCrosswordsCount(i));
		}
	}
	
	/**
	 * A stored count of 0 is first seeded from getDefaultCrosswordsCount; if the stored count then
	 * differs from the level size, the level is flagged as having new puzzles and the real size is
	 * stored. E.g. a default of 14 against 33 puzzles sets the flag and stores 33, so the next run
	 * finds them equal.
	 */
	public void checkCrosswordsCount() {
		for (int i = 0; i < getLevelsCount(); i++) {
			if (Preferences.getCrosswordsCount(context, i) == 0) {
				int defaultValue = getDefaultCrosswordsCount(i);
				Preferences.setCrosswordsCount(context, i, defaultValue);
			}
			if (Preferences.getCrosswordsCount(context, i) != getCrosswordsCount(i)) {
				Preferences.setCrosswordsHasNew(context, i, true);
				Preferences.setCrosswordsCount(context, i, getCrosswordsCount(i));
			}
		}		
	}
	
	/**
	 * With this default of 0, the seeded count differs from the size of any non-empty level, so
	 * such a level is flagged as new.
	 */
	protected int getDefaultCrosswordsCount(int level) {
		return 0;
	}
	
	public void updateOpenedCws() {
	}
	
	public boolean isCrosswordOpened(int id) {
		return openedIds.contains(id);
	}
	
	/**
	 * Clears first, so a repeated call rebuilds the list rather than duplicating it; the order of
	 * the hook calls fixes the list order.
	 */
	public void init() {		
		crosswords.clear();
		initPackFree(Crossword.LEVEL_FREE);		
		initPack1(Crossword.LEVEL_1);
		initPack2(Crossword.LEVEL_2);
		initPack3(Crossword.LEVEL_3);
		initPack4(Crossword.LEVEL_4);
		initPack5(Crossword.LEVEL_5);
		initPack6(Crossword.LEVEL_6);
		initPack7(Crossword.LEVEL_7);
		initPackRandom(Crossword.LEVEL_RANDOM);				
	}	
	
	protected void initPackFree(int level) {
	}
	
	protected void initPack1(int level) {
	}
	
	protected void initPack2(int level) {
	}
	
	protected void initPack3(int level) {
	}
	
	protected void initPack4(int level) {
	}
	
	protected void initPack5(int level) {
	}
	
	protected void initPack6(int level) {
	}
	
	protected void initPack7(int level) {
	}
	
	protected void initPackRandom(int level) {
	}
	

}
