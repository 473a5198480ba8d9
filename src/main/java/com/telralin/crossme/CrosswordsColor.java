/*
 * Fills the catalogue with the colour puzzle set. Each pack hook adds fixed ids to its level, the
 * random hook adds eight generated puzzles, and add passes each catalogue puzzle to
 * CrosswordsColorData.setData before appending it. updateOpenedCws decides what a player without
 * the premium purchase may open, and the default counts seed the base class's new-puzzle check.
 * savePuzzle and loadPuzzle convert a player's cell bytes to and from the state and colour lists
 * that Preferences keeps under the puzzle id.
 */
package com.telralin.crossme;

import android.content.Context;

import com.telralin.crossme.billing.BillingUtils;
import com.telralin.crossme.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

public class CrosswordsColor extends Crosswords {

	public CrosswordsColor(Context context) {
		super(context);		
	}
	
	/**
	 * Free gets 10, the size of its pack, and levels 1 to 7 get 14. The random level falls through
	 * to 0, so checkCrosswordsCount flags it as new on its first run, because its eight puzzles
	 * differ from 0.
	 */
	@Override
	protected int getDefaultCrosswordsCount(int level) {
		int count = 0;
		switch (level) {
		case Crossword.LEVEL_FREE:
			count = 10;
			break;
		case Crossword.LEVEL_1:
			count = 14;
			break;				
		case Crossword.LEVEL_2:
			count = 14;
			break;				
		case Crossword.LEVEL_3:
			count = 14;
			break;				
		case Crossword.LEVEL_4:
			count = 14;
			break;
		case Crossword.LEVEL_5:
			count = 14;
			break;
		case Crossword.LEVEL_6:
			count = 14;
			break;
		case Crossword.LEVEL_7:
			count = 14;
			break;
		}
		return count;
	}
	
	/**
	 * The set is cleared first, so ids from a previous call do not carry over. Premium opens every
	 * id, random puzzles included; otherwise the free level plus six fixed ids are opened.
	 */
	@Override
	public void updateOpenedCws() {
		openedIds.clear();
		if (BillingUtils.isPurchased(context, "premium")) {
			for (Crossword cw: crosswords) {
				openedIds.add(Integer.valueOf(cw.id));	
			}			
		} else {					
			ArrayList<Crossword> cws = getCrosswords(0);
			for (Crossword cw: cws) {
				openedIds.add(Integer.valueOf(cw.id));	
			}
			// These are the first six ids added by initPack1, in the same order.
			Integer[] freeArray = {9, 71, 84, 5, 15, 8};
			ArrayList<Integer> freeList = new ArrayList<Integer>(Arrays.asList(freeArray));	
			openedIds.addAll(freeList);
		}		
	}
	
	/**
	 * id is the crossword id, which keys the saved progress in Preferences.
	 */
	protected void add(int id, int level) {
		// The puzzle goes through CrosswordsColorData.setData with the context before it joins the
		// list; appending keeps call order as catalogue order.
		Crossword cw = new Crossword(id, level);
		CrosswordsColorData.setData(context, cw);
		crosswords.add(cw);						
	}
	
	protected void addRandom(int level, int difficulty) {
		// Unlike add, no catalogue data is set here.
		Crossword cw = new RandomCrossword(level, difficulty);
		crosswords.add(cw);						
	}
	
	@Override
	protected void initPackFree(int level) {
		// Ten ids, matching this level's default count of 10; the position in these calls, not the
		// id value, sets the play order.
		add(2, level);
		add(189, level);
		add(190, level);
		add(191, level);
		add(188, level);
		add(192, level);
		add(193, level);
		add(7, level);
		add(194, level);		
		add(0, level);
	}
	
	@Override
	protected void initPack1(int level) {
		// 33 ids against a default count of 14, so the first checkCrosswordsCount flags this level
		// as new and stores 33.
		add(9, level);
		add(71, level);
		add(84, level);
		add(5, level);
		add(15, level);
		add(8, level);
		add(6, level);
		add(14, level);
		add(17, level);
		add(185, level);
		add(101, level);
		add(99, level);
		add(129, level);
		add(163, level);
		add(150, level);
		add(48, level);
		add(24, level);
		add(23, level);
		add(52, level);
		add(78, level);
		add(174, level);
		add(13, level);
		add(169, level);
		add(16, level);
		add(46, level);
		add(51, level);
		add(74, level);
		add(12, level);
		add(10, level);
		add(55, level);
		add(3, level);
		add(139, level);
		add(148, level);
	}
	
	@Override
	protected void initPack2(int level) {
		add(1, level);
		add(26, level);
		add(43, level);
		add(61, level);
		add(66, level);
		add(33, level);
		add(73, level);
		add(21, level);
		add(149, level);
		add(177, level);
		add(58, level);
		add(81, level);
		add(32, level);
		add(36, level);
		add(93, level);
		add(4, level);
		add(18, level);
		add(45, level);
		add(20, level);
		add(30, level);
		add(57, level);
		add(44, level);
		add(35, level);
		add(53, level);
		add(11, level);
		add(183, level);
		add(112, level);
		add(49, level);
		add(56, level);
		add(80, level);
	}
	
	@Override
	protected void initPack3(int level) {
		add(60, level);
		add(76, level);
		add(77, level);
		add(25, level);
		add(29, level);
		add(27, level);
		add(28, level);
		add(47, level);
		add(173, level);
		add(187, level);
		add(156, level);
		add(39, level);
		add(82, level);		
		add(130, level);
		add(120, level);
		add(94, level);
		add(161, level);
		add(79, level);
		add(103, level);
		add(122, level);
		add(126, level);
		add(107, level);
		add(95, level);
		add(109, level);
		add(179, level);
		add(125, level);
		add(138, level);
		add(86, level);
		add(87, level);
		add(170, level);
		add(92, level);
	}
	
	@Override
	protected void initPack4(int level) {
		add(34, level);
		add(42, level);
		add(98, level);
		add(128, level);
		add(38, level);
		add(164, level);
		add(159, level);
		add(176, level);
		add(184, level);
		add(68, level);
		add(65, level);
		add(69, level);
		add(182, level);
		add(37, level);
		add(85, level);
		add(172, level);
		add(54, level);
		add(113, level);
		add(117, level);
		add(104, level);
		add(96, level);
		add(166, level);
		add(83, level);
		add(108, level);
		add(64, level);
		add(197, level);
	}
	
	@Override
	protected void initPack5(int level) {
		add(154, level);
		add(118, level);
		add(100, level);
		add(136, level);
		add(137, level);
		add(31, level);
		add(50, level);
		add(22, level);
		add(165, level);
		add(131, level);
		add(41, level);
		add(72, level);
		add(91, level);
		add(152, level);
		add(144, level);
		add(146, level);
		add(119, level);
		add(135, level);
		add(40, level);
		add(147, level);
		add(19, level);
		add(127, level);
		add(134, level);
		add(198, level);
	}
	
	@Override
	protected void initPack6(int level) {
		add(151, level);
		add(175, level);
		add(67, level);
		add(59, level);
		add(157, level);
		add(106, level);
		add(88, level);
		add(97, level);
		add(75, level);
		add(123, level);
		add(90, level);		
		add(62, level);	
		add(178, level);
		add(143, level);
		add(162, level);
		add(116, level);
		add(132, level);
		add(111, level);
		add(115, level);
		add(124, level);
		add(160, level);
		add(155, level);
		add(195, level);
		add(196, level);
	}
	
	@Override
	protected void initPack7(int level) {
		add(158, level);
		add(140, level);		
		add(168, level);
		add(186, level);
		add(89, level);
		add(141, level);
		add(105, level);
		add(70, level);
		add(110, level);
		add(153, level);
		add(121, level);		
		add(102, level);
		add(171, level);
		add(145, level);
		add(167, level);
		add(181, level);
		add(114, level);
		add(133, level);
		add(142, level);
		add(63, level);
		add(180, level);
	}
	
	@Override
	protected void initPackRandom(int level) {
		// Eight generated puzzles with difficulties 0 to 7, all at the random level.
		addRandom(level, 0);
		addRandom(level, 1);
		addRandom(level, 2);
		addRandom(level, 3);
		addRandom(level, 4);
		addRandom(level, 5);
		addRandom(level, 6);
		addRandom(level, 7);
	}	
	
	// cell bytes 126 and 127 are markers stored as states 2 and 1; any other byte is a color with state 0
	@Override
	public void savePuzzle(int id, byte[] colorData) {
		// Two parallel lists hold one entry per cell in colorData order; marker cells store colour
		// 0 so both lists keep the same length.
		ArrayList<Integer> states = new ArrayList<Integer>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (byte d: colorData) {
			switch (d) {
			case 126:
				states.add(2);
				colors.add(0);
				break;
			case 127:
				states.add(1);
				colors.add(0);
				break;				
			default:
				states.add(0);
				// The byte widens with its sign, so a byte of -3 is stored as -3, and the cast in
				// loadPuzzle restores it.
				colors.add(Integer.valueOf(d));
				break;
			}
		}		
		Preferences.setCrossword(context, id, states);
		Preferences.setCrosswordColor(context, id, colors);		
	}

	@Override
	public byte[] loadPuzzle(int id) {	
		// Stays null when either stored list is empty.
		byte[] colorData = null;
		ArrayList<Integer> states = Preferences.getCrossword(context, id);
		ArrayList<Integer> colors = Preferences.getCrosswordColor(context, id);
		if (states.size() != 0 && colors.size() != 0) {
			// The length follows the states list, and the colours list is read at the same
			// indices, so it must be at least as long; savePuzzle writes both at the same length.
			colorData = new byte[states.size()];		
			int size = states.size();
			for (int i = 0; i < size; i++) {
				int state = states.get(i);
				int color = colors.get(i);
				switch (state) {
				case 1:
					// This undoes savePuzzle: e.g. bytes {127, 5, 126} were saved as states {1, 0,
					// 2} with colours {0, 5, 0} and load back as {127, 5, 126}.
					colorData[i] = 127;
					break;
				case 2:
					colorData[i] = 126;
					break;
				default:
					// The cast keeps the low eight bits, so any colour saved from a byte comes
					// back unchanged.
					colorData[i] = (byte) color;
					break;
				}
			}
		}
		return colorData;
	}

}
