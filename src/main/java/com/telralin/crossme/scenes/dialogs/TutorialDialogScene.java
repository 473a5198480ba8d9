/*
 * Shows a dialog that offers the tutorial, with open and skip buttons below a block of three
 * centered texts. The constructor wires the buttons and load builds the text block. Opening
 * switches the scene three parents up to the color or original tutorial, chosen by
 * CrossMe.isColor(). Both buttons log an analytics event and then close the dialog through onBack.
 */
package com.telralin.crossme.scenes.dialogs;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.TutorialColorScene;
import com.telralin.crossme.scenes.game.TutorialOriginalScene;
import com.telralin.crossme.scenes.game.TutorialScene;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;

public class TutorialDialogScene extends ButtonsDialogScene {
	private Text		title;
	private Text		text;
	private Text		text2;
	private Rectangle	rect;

	public TutorialDialogScene(BaseScene parent) {
		super(parent);
		// Labels and listeners are parallel lists: the label at index i belongs to the listener at
		// index i, so they must be added in pairs.
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();
		labels.add(getString(R.string.dialog_tutorial_open));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				FlurryAgent.onEvent("Tutorial Dialog: Open Tutorial");
				TutorialScene tutorialScene;
				if (CrossMe.isColor()) {
					tutorialScene = new TutorialColorScene(TutorialDialogScene.this.parent.parent.parent);
				} else {
					tutorialScene = new TutorialOriginalScene(TutorialDialogScene.this.parent.parent.parent);
				}
				// The scene three parents up both owns the new tutorial scene and is switched to
				// it, and onBack then dismisses this dialog.
				TutorialDialogScene.this.parent.parent.parent.changeScene(tutorialScene);
				TutorialDialogScene.this.onBack();
			}
		});
		labels.add(getString(R.string.dialog_tutorial_skip));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				FlurryAgent.onEvent("Tutorial Dialog: Skip Tutorial");
				TutorialDialogScene.this.onBack();
			}
		});
		setButtons(labels, listeners);
	}

	@Override
	public void load() {
		// Stacks the three texts top to bottom, each wrapped to seven eighths of the width and
		// centered; a width of 800 gives a 700 wrap. A border gap follows the first two texts but
		// not the last, so top ends as the block's exact height.
		int top = 0;
		title = new CenteredText(0, 0, width - width / 8, fonts.getMedium(), getString(R.string.dialog_tutorial_title));
		title.setPosition((width - title.getWidth()) / 2.0f, top);
		top += title.getHeight() + border;

		text = new CenteredText(0, 0, width - width / 8, fonts.getSmall(), getString(R.string.dialog_tutorial_text));
		text.setPosition((width - text.getWidth()) / 2.0f, top);
		top += text.getHeight() + border;

		text2 = new CenteredText(0, 0, width - width / 8, fonts.getSmall(), getString(R.string.dialog_tutorial_text2));
		text2.setPosition((width - text2.getWidth()) / 2.0f, top);
		top += text2.getHeight();

		// A fully transparent rectangle only groups the texts so that attachMoveable moves them as
		// one, and heightMove takes its height before super.load() runs.
		rect = new Rectangle(0, 0, width, top);
		rect.setColor(0, 0, 0, 0);
		rect.attachChild(title);
		rect.attachChild(text);
		rect.attachChild(text2);
		this.heightMove = (int) rect.getHeight();
		super.load();
		attachMoveable(rect);
	}

	@Override
	public void onDestroySafely() {
		Unloader.unload(title);
		Unloader.unload(text);
		Unloader.unload(text2);
		Unloader.unload(rect);
		super.onDestroySafely();
	}

}
