/*
 * Confirmation dialog for resetting the current puzzle. OK casts the parent scene to GameScene,
 * calls its resetCrossword and closes the dialog, while Cancel only closes it. The question text
 * is built in load and released in onDestroySafely.
 */
package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.text.Text;

public class ResetConfirmDialogScene extends ButtonsDialogScene {
	
	private Text text;
	
	public ResetConfirmDialogScene(BaseScene parent) {
		super(parent);
		ArrayList<String> btns = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();
		btns.add(getString(R.string.ok));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				((GameScene)parent).resetCrossword();
				onBack();
			}
		});	
		btns.add(getString(R.string.cancel));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});
		setButtons(btns, listeners);				
	}
	
	@Override
	public void load() {	
		text = new CenteredText(0, 0, width-width/8, fonts.getMedium(), getString(R.string.are_you_sure_reset));
		// The text height goes into heightMove before super.load runs, and the text is attached as
		// movable content only after that call returns.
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
