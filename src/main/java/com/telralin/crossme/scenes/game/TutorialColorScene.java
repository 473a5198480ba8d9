package com.telralin.crossme.scenes.game;

import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Tutorial of the colour edition. It plays the first puzzle of the free level and steps through
 * its hints with Next and Prev, pointing with the arrows and the ring at what each hint talks
 * about; Prev on the first hint resets the puzzle, Next on the last returns to the main menu.
 */
public class TutorialColorScene extends TutorialScene {
	/**
	 * The first puzzle of the free level: a circle of 5 x 6 cells, purple above orange.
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
	public void load() {
		super.load();
		liftPaperBottom();
		// TutorialScene hides the HUD and takes its touch areas on the next update; undo, the
		// colours and the clue tabs, which the hints talk about, come back after that.
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (sprites.undo.getParent() != null) {
					sprites.undo.setVisible(true);
					sprites.hud.registerTouchArea(sprites.undo);
				}
				sprites.hud.registerTouchArea(sprites.topNumArrow);
				sprites.hud.registerTouchArea(sprites.leftNumArrow);
				for (int c = 0; isColor && c < crossword.colors.length; c++) {
					GameSceneSprites.PressedRect selector = getSelector(c);
					selector.setVisible(true);
					selector.getBgSprite().setVisible(true);
					selector.getColorSprite().setVisible(true);
					sprites.hud.registerTouchArea(selector);
				}
			}
		});
	}

	@Override
	public void updateSize(int x, int y, int w, int h) {
		super.updateSize(x, y, w, h);
		liftPaperBottom();
		if (hint >= 0)
			showHint();
	}

	/**
	 * Undo and the colour selectors stay in sight below the bottom paper.
	 */
	private void liftPaperBottom() {
		float lift = Math.max(sprites.undo.getHeight(), sprites.getColorSelectorHeight());
		paperBottom.setPosition(paperBottom.getX(), paperBottom.getY() - lift);
	}

	@Override
	protected void onReady() {
		super.onReady();
		setOnSceneTouchListener(this);
	}

	@Override
	public void onDestroySafely() {
		// An arrow may point from the HUD, which outlives the scene.
		arrow.detachSelf();
		arrow2.detachSelf();
		super.onDestroySafely();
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
		} else {
			resetCrossword();
		}
	}

	private void showHint() {
		final int h = hints.get(hint);
		setHintText(getString(h));
		setNextText(getString(hint == hints.size() - 1 ? R.string.menu : R.string.next));
		final String prev = getString(hint == 0 ? R.string.reset : R.string.prev);
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				buttonPrev.setText(fonts.getSmall(), prev);
			}
		});

		// In the circle the middle column has purple 3 over orange 3, row 2 is five purple cells,
		// row 3 five orange ones, and the corner cell 0 stays empty. The slashes of the clues mark
		// where their numbers sit, clue 0 next to the cells.
		RectangularShape target = null, target2 = null, circled = null;
		if (h == R.string.tutorial_hint_clues) {
			target = sprites.topNumMap.get(hNumCount + 2).get(1);
			circled = sprites.leftNumMap.get(vNumCount + 2).get(0);
		} else if (h == R.string.tutorial_hint_gaps) {
			target = sprites.topNumMap.get(hNumCount + 2).get(1);
			target2 = sprites.topNumMap.get(hNumCount + 2).get(0);
			circled = sprites.getBox(17);
		} else if (h == R.string.tutorial_hint_fill) {
			circled = sprites.getBox(12);
		} else if (h == R.string.tutorial_hint_cross) {
			circled = sprites.getBox(0);
		} else if (h == R.string.tutorial_hint_colors) {
			target = getSelector(1);
		} else if (h == R.string.tutorial_hint_drag) {
			target = sprites.getBox(19);
			circled = sprites.getBox(15);
		} else if (h == R.string.tutorial_hint_undo) {
			target = sprites.undo.getParent() != null ? sprites.undo : null;
		} else if (h == R.string.tutorial_hint_zoom) {
			target = sprites.getBox(6);
			target2 = sprites.getBox(23);
		}
		point(arrow, target);
		point(arrow2, target2);
		ring.setVisible(circled != null);
		if (circled != null) {
			float[] p = getPoint(circled, 0.5f);
			setRingPosition(p[0], p[1]);
		}
	}

	private GameSceneSprites.PressedRect getSelector(int colorId) {
		for (int i = 0; i < sprites.hud.getChildCount(); i++) {
			IEntity child = sprites.hud.getChild(i);
			if (child instanceof GameSceneSprites.PressedRect && ((GameSceneSprites.PressedRect) child).colorId == colorId)
				return (GameSceneSprites.PressedRect) child;
		}
		return null;
	}

	/**
	 * Puts the tip of the arrow (bottom middle) on the top middle of the target, moving the arrow
	 * to the scene or the HUD the target is in; no target hides it.
	 */
	private void point(Sprite arrow, RectangularShape target) {
		arrow.setVisible(target != null);
		if (target == null)
			return;
		IEntity root = target;
		while (root.getParent() != null)
			root = root.getParent();
		if (arrow.getParent() != root) {
			arrow.detachSelf();
			root.attachChild(arrow);
		}
		float[] p = getPoint(target, 0);
		arrow.setPosition(p[0] - arrow.getWidth() / 2, p[1] - arrow.getHeight());
	}

	/**
	 * The middle of the shape at a fraction of its height, in the scene or HUD it is in.
	 */
	private static float[] getPoint(RectangularShape shape, float fy) {
		float x = shape.getWidth() / 2;
		float y = shape.getHeight() * fy;
		for (IEntity e = shape; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		return new float[] { x, y };
	}
}
