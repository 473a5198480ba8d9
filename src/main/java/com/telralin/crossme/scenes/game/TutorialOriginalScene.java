package com.telralin.crossme.scenes.game;

import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossmecolor.premium.R;

/**
 * Tutorial of the original edition: the colour tutorial without the step about choosing a colour.
 */
public class TutorialOriginalScene extends TutorialColorScene {

	public TutorialOriginalScene(BaseScene parent) {
		super(parent);
		hints.remove(Integer.valueOf(R.string.tutorial_hint_colors));
	}
}
