/*
 * Works out which clue numbers of a nonogram row or column the board already satisfies, and shows
 * slash sprites over those numbers. Callers queue column and row indices through checkVLine and
 * checkHLine, and a worker thread drains the queues. For each line the worker turns the boxes and
 * clue numbers into per-cell id lists. It aligns the clue blocks against the cells twice, once
 * packed from the start and once from the end, and approves a number only when it is complete in
 * both alignments. The per-line lists are fields reused by every check, so each check overwrites
 * the previous one's data. After each batch the worker tests for a finished puzzle and notifies
 * the listener.
 */
package com.telralin.crossme.scenes.game;

import com.telralin.crossme.andengine.Box;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;

public class Slashes {
	private GameScene game;
	
	/**
	 * Cell ids of the line being checked, one entry per box: a colour index (>= 0) for a filled
	 * box, -2 for a crossed box, -1 for a deleted one. The BW list holds the same cells reversed.
	 */
	private ArrayList<Integer> linesSimpleFW = new ArrayList<Integer>();
	private ArrayList<Integer> linesSimpleBW = new ArrayList<Integer>();
	
	/**
	 * Clue blocks expanded to cells with the same ids, built from the last clue first, with a -1
	 * between neighbouring blocks of one colour. compareLines shifts these entries so they line up
	 * with linesSimpleFW.
	 */
	private ArrayList<Integer> numsSimpleFW = new ArrayList<Integer>();
	private ArrayList<Integer> numsSimpleBW = new ArrayList<Integer>();
	
	/**
	 * Result list that analyze reuses and returns directly, so the next check replaces its
	 * contents.
	 */
	ArrayList<Integer> analyzed = new ArrayList<Integer>();
	
	/**
	 * Indices of blocks found complete in each alignment: forward index f means clue n[len-1-f],
	 * and backward index b means clue n[b].
	 */
	private ArrayList<Integer> findFW = new ArrayList<Integer>();
	private ArrayList<Integer> findBW = new ArrayList<Integer>();
	
	/**
	 * Pending column (taskX) and row (taskY) indices. checkVLine and checkHLine add them and take
	 * removes them, all under the object lock.
	 */
	private ArrayList<Integer> taskX = new ArrayList<Integer>();
	private ArrayList<Integer> taskY = new ArrayList<Integer>();
	
	/**
	 * Worker loop: sleeps 30 ms while both queues are empty; otherwise it drains all columns, then
	 * all rows, then checks for completion and fires the listener once per batch. It stops when
	 * onDestroy sets game to null, and an exception ends the thread after its trace is printed.
	 */
	Thread thread = new Thread(new Runnable(){
		public void run() {
			try {
				while(game != null){
					if(taskX.size() == 0 && taskY.size() == 0){
						Thread.sleep(30);
						continue;
					}
					while(taskX.size() != 0){
						checkVLineInner(take(taskX));
					}
					while(taskY.size() != 0){
						checkHLineInner(take(taskY));
					}
					if(game.isComplete()){
						game.completeCrossword();
					}
					if(onCheckCompleteListener != null){
						onCheckCompleteListener.OnCheckComplete();
					}
				}
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}});
	
	private OnCheckCompleteListener onCheckCompleteListener;

	/**
	 * Turns on trace output of the alignment steps; printList and printPositions exist only for
	 * it.
	 */
	private boolean debug = false;
	
	/**
	 * Reserves twice the longer board side for every list and starts the worker immediately, one
	 * priority step below the creating thread, so game must already have its box counts set.
	 */
	public Slashes(GameScene gameScene){
		game = gameScene;
		
		int init = Math.max(game.hBoxCount, game.vBoxCount) * 2;
		linesSimpleFW.ensureCapacity(init);
		linesSimpleBW.ensureCapacity(init);
		
		numsSimpleFW.ensureCapacity(init);
		numsSimpleBW.ensureCapacity(init);
		
		analyzed.ensureCapacity(init);
		
		findFW.ensureCapacity(init);
		findBW.ensureCapacity(init);
		
		taskX.ensureCapacity(init);
		taskY.ensureCapacity(init);
		
		thread.setPriority(Thread.currentThread().getPriority() - 1);
		thread.start();
	}
	
	/**
	 * Nulling game is enough to end the worker loop, and any check then in progress is skipped by
	 * its game != null test.
	 */
	public void onDestroy(){
		game = null;
	}

	public void setOnCheckCompleteListener(OnCheckCompleteListener onCheckCompleteListener) {
		this.onCheckCompleteListener = onCheckCompleteListener;
	}

	/**
	 * Only queues the row, so its sprites change later, when the worker gets to it.
	 */
	public synchronized void checkHLine(final int y){
		taskY.add(y);
	}
	
	/**
	 * The queues are filled on other threads, so adding and taking share one lock.
	 */
	private synchronized int take(ArrayList<Integer> tasks){
		return tasks.remove(0);
	}
	
	/**
	 * Recomputes one row: cells come from the boxes, clue cells from crossword.l[y] (coloured from
	 * cl when present, colour 0 otherwise), then analyze gives the approved clue indices. The
	 * row's sprites sit in leftNumMap under vNumCount + y, with an optional mirrored list under
	 * the negated key. All of them are hidden first, so numbers that are no longer complete lose
	 * their slash.
	 */
	private void checkHLineInner(final int y) {
		try {
			if(game != null){
				findLinesH(y);
				
				findNums(game.crossword.l[y], game.crossword.cl == null ? null : game.crossword.cl[y]);
				
				ArrayList<Integer> approved = analyze(game.crossword.l[y].length);
				
				ArrayList<Sprite> listCross = null;
				ArrayList<Sprite> listCross2 = null;
				
				try {
					listCross = game.sprites.leftNumMap.get(game.vNumCount + y);
					listCross2 = game.sprites.leftNumMap.get(-(game.vNumCount + y));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				for (Sprite sprite : listCross){
					if(sprite.isVisible()){
						sprite.setVisible(false);
					}
				}
				
				if(listCross2 != null) {
					for (Sprite sprite : listCross2){
						if(sprite.isVisible()){
							sprite.setVisible(false);
						}
					}
				}
				
				if(approved != null && approved.size() != 0){
					for (int pos : approved){
						listCross.get(pos).setVisible(true);
						if(listCross2 != null) {
							// The mirrored list holds the same numbers in reverse order; with 4
							// sprites, position 0 maps to index 3.
							listCross2.get(listCross2.size() - pos - 1).setVisible(true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void checkVLine(final int x){
		taskX.add(x);
	}
	
	//Checks a column and shows the slashes over its completed numbers
	private void checkVLineInner(final int x){
		try {
			if(game != null){
				findLinesV(x);
				
				findNums(game.crossword.t[x], game.crossword.ct == null ? null : game.crossword.ct[x]);
				
				ArrayList<Integer> approved = analyze(game.crossword.t[x].length);
				
				ArrayList<Sprite> listCross = null;
				ArrayList<Sprite> listCross2 = null;
				
				try {
					// Column sprites are keyed by hNumCount + x, with the negated key for the
					// mirrored list, as for rows.
					listCross = game.sprites.topNumMap.get(game.hNumCount + x);
					listCross2 = game.sprites.topNumMap.get(-(game.hNumCount + x));
				} catch (ClassCastException e) {
					e.printStackTrace();
					return;
				}
				
				for (Sprite sprite : listCross){
					if(sprite.isVisible()){
						sprite.setVisible(false);
					}
				}
				
				if(listCross2 != null) {
					for (Sprite sprite : listCross2){
						if(sprite.isVisible()){
							sprite.setVisible(false);
						}
					}
				}
				
				if(approved != null && approved.size() != 0){
					for (int pos : approved){
						listCross.get(pos).setVisible(true);
						if(listCross2 != null) {
							listCross2.get(listCross2.size() - pos - 1).setVisible(true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues every column and then every row; the results appear once the worker drains them.
	 */
	public void checkAllLines(){
		for(int x = 0; x < game.hBoxCount; x++){
			checkVLine(x);
		}
		for(int y = 0; y < game.vBoxCount; y++){
			checkHLine(y);
		}
	}

	/**
	 * Box children are stored row by row, so cell (x, y) is child hBoxCount * y + x.
	 */
	private void findLinesH(int y) {
		linesSimpleFW.clear();
		int c = 0;
		int state = -1;
		int color = -1;
		for(int x = 0; x < game.hBoxCount; x++){
			Box box = (Box)game.sprites.boxes.getChild(game.hBoxCount * y + x);
			// The first box seeds the run, so it is counted instead of flushing an empty run.
			if(state == -1){
				state = box.state;
				color = box.color;
			}
			// A run continues while the state stays the same and, for state 0, the colour too;
			// crossed and deleted boxes join regardless of colour. Example: three state-0 boxes
			// coloured 1, 1, 2 give runs [1,1] and [2].
			if(box.state == state && (box.color == color || box.state != 0)){
				c++;
			} else {
				addLine(linesSimpleFW, c, state, color);
				state = box.state;
				color = box.color;
				c = 1;
			}
			state = box.state;
		}
		// The last run is never flushed inside the loop, so it is added here.
		if(c != 0){
			addLine(linesSimpleFW, c, state, color);
		}
	}

	/**
	 * Maps a box state to a cell id: 0 keeps the colour, 1 gives -2 and 2 gives -1; any other
	 * state adds nothing.
	 */
	private void addLine(ArrayList<Integer> l, int length, int type, int color) {
		switch (type){
		case 0: //color
			addLine(l, length, color);
			break;
		case 1: //complete
			addLine(l, length, -2);
			break;
		case 2: //delete
			addLine(l, length, -1);
			break;
		}
	}

	private void addLine(ArrayList<Integer> l, int length, int id) {
		for(int i = 0; i < length; i++){
			l.add(id);
		}
	}

	/**
	 * Same run scan as findLinesH, but walking down column x instead of along a row.
	 */
	private void findLinesV(int x){
		linesSimpleFW.clear();
		int c = 0;
		int state = -1;
		int color = -1;
		for(int y = 0; y < game.vBoxCount; y++){
			Box box = (Box)game.sprites.boxes.getChild(game.hBoxCount * y + x);
			if(state == -1){
				state = box.state;
				color = box.color;
			}
			if(box.state == state && (box.color == color || box.state != 0)){
				c++;
			} else {
				addLine(linesSimpleFW, c, state, color);
				state = box.state;
				color = box.color;
				c = 1;
			}
		}
		if(c != 0){
			addLine(linesSimpleFW, c, state, color);
		}
	}

	/**
	 * Clues are read from last to first, and prev starts at -1 so no separator goes before the
	 * first block. Example: n = {2,1} with no colours gives 0 from n[1], then -1 because the
	 * colour repeats, then 0 0, so the cells are 0 -1 0 0.
	 */
	private void findNums(int[] n, int[] cn) {
		numsSimpleFW.clear();
		int prev = -1;
		for(int i = n.length - 1; i >= 0; i--){
			int color = 0;
            if(cn != null){
                color = cn[i];
            }
			if(prev == color){
				//same color as the previous block: separate them with one deleted cell (-1)
				addLine(numsSimpleFW, 1, 2, color);
			}
            addLine(numsSimpleFW, n[i], 0, color);
            prev = color;
		}
	}

	/**
	 * numcount is the clue count of the line. Both alignments pad the clue cells with -1 up to the
	 * line length. FW therefore starts with all blocks packed at the line start and BW with them
	 * packed at the end, and compareLines pushes blocks right until they agree with the boxes. A
	 * failed alignment returns an empty list, so no number gets a slash.
	 */
	private ArrayList<Integer> analyze(int numcount) {
		analyzed.clear();
		// With no clue cells, only index 0 can be approved, and only when no cell holds a colour.
		if(numsSimpleFW.size() == 0){
			for(int line : linesSimpleFW){
				if(line >= 0){
					return analyzed; //way 1 - not empty line, not number 0
				}
			}
			analyzed.add(0);
			return analyzed; //way 2 - empty line, analyzed 0
		}
		
		// The reversed copies are taken before padding, so the BW padding lands on what is the
		// start of the real line.
		copyReverse(linesSimpleFW, linesSimpleBW);
		copyReverse(numsSimpleFW, numsSimpleBW);

		boolean found;
		/********************* Forward ***********************/
		if(debug)System.out.println("FW");
		
		while(numsSimpleFW.size() < linesSimpleFW.size()){
			numsSimpleFW.add(-1);
		}
		
		if(debug){
			System.out.println("l " + printList(linesSimpleFW));
			System.out.println("n " + printList(numsSimpleFW));
		}
		
		found = compareLines(linesSimpleFW, numsSimpleFW, false);
		if(debug)System.out.println("compareLines fw " + found);
		
		if(debug)System.out.println("p " + printPositions(linesSimpleFW.size()));
		if(debug)System.out.println("l " + printList(linesSimpleFW));
		if(debug)System.out.println("n " + printList(numsSimpleFW));
		
		if(!found){
			return analyzed;
		}
		
		find(findFW, linesSimpleFW, numsSimpleFW);
		
		if(debug)System.out.println("FW " + printList(findFW));
		
		/********************* Backward ***********************/
		if(debug)System.out.println("BW");
		
		while(numsSimpleBW.size() < linesSimpleBW.size()){
			numsSimpleBW.add(-1);
		}
		
		if(debug)System.out.println("p " + printPositions(linesSimpleBW.size()));
		if(debug)System.out.println("l " + printList(linesSimpleBW));
		if(debug)System.out.println("n " + printList(numsSimpleBW));
		
		found = compareLines(linesSimpleBW, numsSimpleBW, false);
		if(debug)System.out.println("compareLines bw " + found);
		
		if(debug)System.out.println("la " + printList(linesSimpleBW));
		if(debug)System.out.println("na " + printList(numsSimpleBW));
		
		if(!found){
			return analyzed;
		}
		
		find(findBW, linesSimpleBW, numsSimpleBW);
		
		if(debug)System.out.println("BW " + printList(findBW));
		
		/*************** Find Matched *****************/
		for(int bwi : findBW){
			if(findFW.contains(numcount - 1 - bwi)){
				if(debug)System.out.println("MATCH " + bwi);
				analyzed.add(bwi);
			}
		}
		
		return analyzed;
	}

	/**
	 * Walks line and clue cells side by side. numLength counts the cells of the current clue
	 * block, and lineLength counts consecutive line cells inside it that equal its colour. When a
	 * block ends (at a -1 or -2 clue cell, a colour change, or the list end), its index num is
	 * recorded if both lengths agree. Example: l = 3 3 -1 -1 and n = 3 3 -1 -1 give numLength 2
	 * and lineLength 2 at cell 2, so block 0 is added.
	 */
	private void find(ArrayList<Integer> result, ArrayList<Integer> l, ArrayList<Integer> n) {
		//find complete numbers in line
		//lines with deleted box -1 don't count for complete numbers
		//numbers blocks with crossed box -2 don't count for complete numbers
		
		result.clear();
		int numLength = 0;
		int lineLength = 0;
		int num = 0;
		int la, na;
		int nprev = -3;
		for(int c = 0; c < l.size(); c++){
			la = l.get(c);
			na = n.get(c);
			
			switch(na){
			case -2: //crossed
			case -1: //deleted
				if(numLength != 0){
					if(lineLength == numLength){
						if(debug)System.out.println("FIND 0 lineLength=" + lineLength + " numLength=" + numLength + " num=" + num);
						result.add(num);
					}
					numLength = 0;
					num++;
				}
				break;
			default:
				if(na == nprev){
					numLength++;
				} else {
					if(numLength != 0){
						//switch to next number
						if(lineLength == numLength){
							if(debug)System.out.println("FIND 1 lineLength=" + lineLength + " numLength=" + numLength + " num=" + num);
							result.add(num);
						}
						num++;
					}
					numLength = 1;
					// A new block measures from this cell; the line switch below counts the cell
					// if it matches.
					lineLength = 0;
				}
			}
			
			switch(la){
			case -2: //crossed
			case -1: //deleted
				// A crossed or deleted box breaks the filled run inside the block.
				lineLength = 0;
				break;
			default:
				if(na == la){
					lineLength++;
				} else {
					if(na >= 0){
						lineLength = 1;
					} else {
						lineLength = 0;
					}
				}
			break;
			}
			
			nprev = na;
			
		}
		if(numLength != 0){
			if(lineLength == numLength){
				if(debug)System.out.println("FIND 2 lineLength=" + lineLength + " numLength=" + numLength + " num=" + num);
				result.add(num);
			}
		}
	}

	/**
	 * On each cell, a crossed box covered by a clue colour makes moveFrom push that block past it.
	 * A coloured box whose clue cell differs makes moveTo pull the nearest earlier block of that
	 * colour so it ends here, and deleted boxes need nothing. With verify true nothing moves and
	 * any mismatch fails. After a moving pass, a verify pass rechecks every cell, and if it fails
	 * the moving pass runs again over the whole line.
	 */
	private boolean compareLines(ArrayList<Integer> lines, ArrayList<Integer> nums, boolean verify) {
		if(debug)if(verify)System.out.println("verifyLines"); else System.out.println("compareLines");
		for(int c = 0; c < lines.size(); c++){
			int l = lines.get(c);
			int n = nums.get(c);
			
			switch(l){
			case -2:
				if(n != l && n != -1){
					//move last nums item to l item
					boolean result;
					if(verify){
						result = false;
					} else {
						result = moveFrom(c, n, lines, nums);
					}
					if(!result){
						if(debug)System.out.println("RETURN 0.0 c=" + c);
						return false;
					}
				}
				break;
			case -1:
				break;
			default: //color
				if(n != l){
					boolean result;
					if(verify){
						result = false;
					} else {
						//move from l to last
						result = moveTo(c, c - 1, l, lines, nums);
					}
					if(!result){
						if(debug)System.out.println("RETURN 2.0 c=" + c);
						return false;
					}
				}
				break;
			}
			
		}
		
		boolean result = false;
		
		if(debug)System.out.println("compareLines successful");
		if(debug)System.out.println("la " + printList(lines));
		if(debug)System.out.println("na " + printList(nums));
		
		if(!verify){
			result = compareLines(lines, nums, true); //recheck and continue
			if(!result){
				if(debug)System.out.println("compareLines verify failed, retry");
				if(debug)System.out.println("la " + printList(lines));
				if(debug)System.out.println("na " + printList(nums));
				result = compareLines(lines, nums, false);//recheck and continue
			}
		} else {
			result = true;
		}
		
		return result;
	}

	/**
	 * Finds the block of colour nmoved that covers pos, scanning back from pos and then forward to
	 * its end, and asks moveTo to end it at pos + length, so that it starts just after pos.
	 * Example: a block on cells 2..4 with a crossed cell at 3 gives length 3 and a target end of
	 * 6, covering cells 4..6; this fails on lines shorter than 7 cells.
	 */
	private boolean moveFrom(int pos, int nmoved, ArrayList<Integer> lines, ArrayList<Integer> nums) {
		if(debug)System.out.println("moveLastFrom pos=" + pos);
		int begin = -1;
		int end = -1;
		int length;
		int n;
		boolean start = false;
		for(int c = pos; c >= 0; c--){
			n = nums.get(c);
			if(n == nmoved){
				if(!start){
					end = c;
				}
				begin = c;
				start = true;
			}
			if(start && n != nmoved){
				break;
			}
		}
		for(int c = end + 1; c < nums.size(); c++){
			n = nums.get(c);
			if(n != nmoved){
				break;
			}
			end = c;
		}
			if(debug)System.out.println("begin=" + begin + ", end=" + end);
		if(begin == -1 || end == -1){
			if(debug)System.out.println("num not found");
			return false;
		}
		length = end - begin + 1;
		if(debug)System.out.println("length=" + length + " pos=" + pos);
		
		if(pos + 1 + length > lines.size()){
			if(debug)System.out.println("length over lines length=" + (pos + 1 + length) + " lines=" + lines.size());
			return false;
		}
		
		return moveTo(pos + length, pos, nmoved, lines, nums);
	}

	/**
	 * Searches back from pos - 1 for a run of nmoved. A run is kept only if the cell just before
	 * it is at or before from, or if it reaches index 0; runs further right are dropped and the
	 * search goes on. The kept run is then checked against the target cells and shifted right one
	 * cell at a time until it ends at pos.
	 */
	private boolean moveTo(int pos, int from, int nmoved, ArrayList<Integer> lines, ArrayList<Integer> nums) {
		if(debug)System.out.println("moveLastTo pos=" + pos + " from=" + from);
		if(pos > lines.size() - 1){
			if(debug)System.out.println("pos > lines");
			return false;
		} else {
			if(from < 0){
				if(debug)System.out.println("normalize from=0");
				from = 0;
			}
			int begin = -1;
			int end = -1;
			int n;
			boolean start = false;
			for(int c = pos - 1; c >= 0; c--){
				n = nums.get(c);
				if(n == nmoved){
					if(!start){
						end = c;
					}
					begin = c;
					start = true;
				}
				if(start && n != nmoved){
					if(c <= from){
						break;
					} else {
						start = false;
						begin = -1;
						end = -1;
					}
				}
			}
			if(debug)System.out.println("begin=" + begin + ", end=" + end);
			if(begin == -1 || end == -1){
				if(debug)System.out.println("num not found");
				return false;
			}
			
			//Check be begin and pos+1 cubes, no same color must exists
			for(int i = begin + pos - end - 1; i <= pos + 1 ; i++) {
				if(i == begin + pos - end - 1){
					if(begin + pos - end - 1 >= 0){
						int l = lines.get(begin + pos - end - 1);
						if(l == nmoved){
							if(debug)System.out.println("Check be begin-1 same color try once more");
							return moveTo(pos + 1, from, nmoved, lines, nums);
						}
					}
				} else if(i == pos + 1){
					if(pos + 1 < lines.size()){
						int l = lines.get(pos + 1);
						if(l == nmoved){
							if(debug)System.out.println("Check be pos+1 same color try once more");
							return moveTo(pos + 1, from, nmoved, lines, nums);
						}
					}
				} else {
					int l = lines.get(i);
					if(debug)System.out.println("Check be l=" + l + " i=" + i);
					if(l == -2 || (l >= 0 && l != nmoved)){
						if(debug)System.out.println("line not ready try once more");
						return moveTo(pos + 1, from, nmoved, lines, nums);
					}
				}
			}
			
			// Each step removes a spare -1 after the block (found by getPickpos) and inserts a -1
			// at begin. This shifts the block, and everything up to that -1, one cell right while
			// keeping the list length, and pos - end steps bring the block's end to pos. Without a
			// spare -1 the last cell is dropped instead, which only works while it is -1.
			boolean replace = true;
			int pickpos = end;
			for(int c = end + 1; c <= pos; c++){
				n = nums.get(c);
				if(replace){
					pickpos = getPickpos(nums, pickpos);
					if(pickpos == -3){
						if(debug)System.out.println("pickpos=-3");
						replace = false;
					}
				}
				
				if(replace){
					nums.remove(pickpos);
					nums.add(begin, -1);
				} else {
					//at least one line must be vacant to move last item to start
					if(nums.get(nums.size() - 1) == -1){
						nums.add(begin, -1);
						nums.remove(nums.size() - 1);
					} else {
						if(debug)System.out.println("end of nums");
						return false;
					}
				}
			}
			if(debug)System.out.println("moveLastTo succefull pos=" + pos);
			if(debug)System.out.println("moveLastTo po " + printPositions(lines.size()));
			if(debug)System.out.println("moveLastTo la " + printList(lines));
			if(debug)System.out.println("moveLastTo na " + printList(nums));
				
			return true;
		}
	}
	
	/**
	 * Returns the first -1 after pickpos that can go without merging blocks: one followed by -1 or
	 * by the list end, or a separator between blocks of different colours. A -1 between two blocks
	 * of the same colour is skipped because it keeps them apart, as is one with a block after it
	 * and no coloured cell before it. Returns -3 when there is none.
	 */
	private int getPickpos(ArrayList<Integer> nums, int pickpos) {
		for(int i = pickpos + 1; i < nums.size(); i++){
			int n = nums.get(i);
			int nn = -3;
			if(i + 1 < nums.size()){
				nn = nums.get(i + 1);
			}			

			if(n == -1){
				
				if(nn != -1 && nn != -3){	
					//next is a number: compare its color with the previous number
					for(int j = i - 1; j >= 0; j--){
						int nb = nums.get(j);
						
						if(nb >= 0){
							if(nb == nn){
								//same number color
								break;
							} else {
								if(debug)System.out.println("pickpos(dif color)=" + pickpos + " to=" + i);
								return i;
							}
						}
					}
				} else {
					//next is deleted or end of nums
					if(debug)System.out.println("pickpos=" + pickpos + " to=" + i);
					return i;
				}
			}
		}
		return -3;
	}

	/**
	 * Clears result, then fills it with source in reverse order.
	 */
	private void copyReverse(ArrayList<Integer> source, ArrayList<Integer> result) {
		result.clear();
		int length = source.size();
		for(int i = length - 1; i >= 0; i--){
			result.add(source.get(i));
		}
	}
	
	/**
	 * Builds a debug row in which single-character entries get a leading space, so the columns
	 * line up with printPositions.
	 */
	private String printList(ArrayList<Integer> l) {
		String s = "";
		for (int i: l){
			String t = String.valueOf(i);
			if(t.length() == 2){
				s += i + " ";
			} else {
				s += " " + i + " ";
			}
		}
		return s;
	}
	
	private String printPositions(int size) {
		String s = "";
		for(int i = 0; i < size; i++){
			String t = String.valueOf(i);
			if(t.length() == 2){
				s += i + " ";
			} else {
				s += " " + i + " ";
			}
		}
		return s;
	}
	
	/**
	 * Called on the worker thread after every processed batch, whether or not the puzzle is
	 * complete.
	 */
	public interface OnCheckCompleteListener {
		void OnCheckComplete();
	};
	
	/**
	 * Runs every column and row check synchronously on the caller's thread, then the completion
	 * check. Unlike the worker it never calls the listener, and it uses the same per-line lists as
	 * the worker.
	 */
	public void checkAllLinesInCurrentThread() {
		for(int x = 0; x < game.hBoxCount; x++){
			checkVLineInner(x);
		}
		for(int y = 0; y < game.vBoxCount; y++){
			checkHLineInner(y);
		}
		if(game.isComplete()){
			game.completeCrossword();
		}
	}

}
