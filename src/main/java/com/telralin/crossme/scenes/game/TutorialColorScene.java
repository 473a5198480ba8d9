package com.telralin.crossme.scenes.game;

import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tutorial of the colour edition. It plays the first puzzle of the free level and steps through
 * its hints with Next and Prev; Next on the last hint returns to the main menu.
 */
public class TutorialColorScene extends TutorialScene {
	/**
	 * The first puzzle of the free level.
	 */
	private static final int ID = 2;

	protected ArrayList<Integer> hints = new ArrayList<Integer>(Arrays.asList(
			R.string.tutorial_hint_clues,
			R.string.tutorial_hint_gaps,
			R.string.tutorial_hint_fill,
			R.string.tutorial_hint_cross,
			R.string.tutorial_hint_colors,
			R.string.tutorial_hint_drag,
			R.string.tutorial_hint_undo,
			R.string.tutorial_hint_zoom,
			R.string.tutorial_hint_solve));

	public TutorialColorScene(BaseScene parent) {
		super(parent, ID);
		// The tutorial stays playable when its puzzle was solved in the game.
		isSolved = false;
	}

	@Override
	protected void onReady() {
		super.onReady();
		setOnSceneTouchListener(this);
	}

	@Override
	protected void showHintNext() {
		if (hint == hints.size() - 1) {
			onBack();
			return;
		}
		hint++;
		showHint();
	}

	@Override
	protected void showHintPrev() {
		if (hint > 0) {
			hint--;
			showHint();
		}
	}

	private void showHint() {
		setHintText(getString(hints.get(hint)));
		setNextText(getString(hint == hints.size() - 1 ? R.string.menu : R.string.next));
	}
}
