/*
 * Dialog shown for an already solved puzzle id, offering three ways back into it. Each button
 * opens a new GameScene for the id on the scene three levels up the parent chain and then closes
 * the dialog. Solve again clears the saved progress and the solved flag and records the id as the
 * last game. Look opens the puzzle unchanged, and edit clears only the solved flag, records the
 * last game and turns on check-skipping in the new scene.
 */
package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.text.Text;

public class SolvedDialogScene extends ButtonsDialogScene {
	
	private Text text;
	private int id;
	
	public SolvedDialogScene(BaseScene parent, final int id) {
		super(parent);
		this.id = id;
		ArrayList<String> btns = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();
		btns.add(getString(R.string.solve_again));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {		
				Preferences.setCrossword(context, id, new ArrayList<Integer>());
				Preferences.setSolved(context, id, false);
				Preferences.setLastGame(context, id);
				parent.parent.parent.changeScene(new GameScene(parent.parent.parent, id));
				onBack();				
			}
		});	
		btns.add(getString(R.string.look));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				parent.parent.parent.changeScene(new GameScene(parent.parent.parent, id));	
				onBack();
			}
		});
		btns.add(getString(R.string.edit));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				Preferences.setSolved(context, id, false);
				Preferences.setLastGame(context, id);
				GameScene scene = new GameScene(parent.parent.parent, id);
				scene.setCheckSkipped(true);				
				parent.parent.parent.changeScene(scene);
				onBack();
			}
		});
		setButtons(btns, listeners);		
	}
	
	@Override
	public void load() {	
		String message = getString(R.string.solved_crossword);
		Crossword cw = CrossMe.cw.getCrossword(id);		
		// The name replaces the CROSSWORD placeholder. An empty name removes the placeholder
		// together with its trailing space, so a message like "The CROSSWORD is solved" becomes
		// "The is solved" with no double space.
		String name = getString(cw.name);		
		if (name.length() == 0)
			message = message.replace("CROSSWORD ", "");
		else
			message = message.replace("CROSSWORD", name);
		text = new CenteredText(0, 0, width-width/8, fonts.getMedium(), message);
		heightMove = (int) text.getHeight();
		super.load();
		attachMoveable(text);		
	}
	
	@Override
	public void onDestroySafely() {
		Unloader.unload(text);
		super.onDestroySafely();
	}
}
