package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;

/**
 * Dialog with a row of buttons under its paper. Subclasses pass the labels and listeners in their
 * constructors; the buttons are built in load(), once the loader and fonts can be used.
 */
public abstract class ButtonsDialogScene extends DialogScene {
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();

	protected Rectangle rectStatic;

	public ButtonsDialogScene(BaseScene parent) {
		super(parent);
	}

	public void setButtons(ArrayList<String> labels, ArrayList<Button.OnClickListener> listeners) {
		this.labels = labels;
		this.listeners = listeners;
	}

	@Override
	public void load() {
		// The row is three quarters of the camera wide, split between the buttons with half-border
		// gaps. Example: 480 with border 16 and 3 buttons gives buttons of 114 x 80.
		int count = labels.size();
		int gap = border / 2;
		int w = (cameraSizeExt - cameraSizeExt / 4 - gap * (count - 1)) / count;
		int h = cameraSizeExt / 6;

		rectStatic = new Rectangle(0, 0, width, h);
		rectStatic.setColor(0.0f, 0.0f, 0.0f, 0.0f);

		int left = (width - (w * count + gap * (count - 1))) / 2;
		for (int i = 0; i < count; i++) {
			Button button = new Button(left, 0, w, h, loader);
			button.setOnClickListener(listeners.get(i));
			button.setText(fonts.getSmall(), labels.get(i));
			buttons.add(button);
			rectStatic.attachChild(button);
			left += w + gap;
		}

		heightStatic = (int) rectStatic.getHeight();
		super.load();

		attachStatic(rectStatic);
	}

	/**
	 * The row follows the moving part when its height changes: another rules page, a turn of the
	 * screen.
	 */
	@Override
	public void updateHeight() {
		super.updateHeight();

		rectStatic.detachSelf();
		attachStatic(rectStatic);
	}

	@Override
	public void onDestroySafely() {
		Unloader.unload(rectStatic);

		super.onDestroySafely();
	}
}
