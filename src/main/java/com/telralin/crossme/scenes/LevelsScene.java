/*
 * Lists every level as one wide button, stacked down a scroll area. Each shows the level number,
 * name, difficulty and solved count, plus an optional new or complete badge. Tapping a level
 * clears its new flag and opens CwScene on the page last saved for that level. Back returns to
 * ButtonsScene. Destroying the scene saves its scroll position, which CwScene reads when it
 * navigates back here.
 */
package com.telralin.crossme.scenes;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.Crosswords;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class LevelsScene extends ScrollableScene {
	/**
	 * Kept so onDestroySafely can release every button it created.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	
	private Button.OnClickListener buttonOnClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(Button button) {
			final int id = (Integer) button.getUserData();
			Preferences.setCrosswordsHasNew(context, id, false);
			// Built without a scroll offset, so the crossword grid opens at the top.
			CwScene cwScene = new CwScene(parent, x, y, width, height, id);
			cwScene.setPage(Preferences.getCwPage(context, id));
			parent.changeScene(cwScene);

		}
	};

	public LevelsScene(BaseScene parent, int x, int y, int width, int height, float posY) {
		super(parent, x, y, width, height, posY);
	}

	public LevelsScene(BaseScene parent, int x, int y, int width, int height) {
		this(parent, x, y, width, height, 0f);
	}
	
	@Override
	public void onBack() {
		if(hasChildScene()) {
			getChildScene().onBack();
		} else {
			parent.changeScene(new ButtonsScene(parent, x, y, width, height));
		}
	}
	@Override
	public void onDestroySafely() {
		// Saved here so CwScene.onBack can recreate this list at the same position.
		Preferences.setLevelsScrollPosition(context, scrollRect.getScrollPosition());
		for(Button button : buttons) {
			button.onDestroy();
		}
		buttons.clear();
		super.onDestroySafely();
	}
	@Override
	public void load() {
		super.load();
		
		loadButtonLevels();
	}
	
	private void loadButtonLevels() {
		// Twice CwScene's button width, so 80% of cameraSizeExt. For example, 720 gives 576,
		// colsCount = 648/576 = 1 and border = 144/4 = 36, so x is 72.
		int w = getButtonWidth() * 2; 
		int h = 0; 
		int colsCount = (width - width/10)/w;
		int border = (width - w*colsCount)/(colsCount + 3);
		
		// spacing is one twentieth of the button width. It sets both the gap between buttons and the
		// inner padding.
		int spacing = w / 20;
		int y = 0;
		for(int i = 0; i < Crosswords.getLevelsCount(); i++) {
			int x = border*2;
			if(i != 0) {
				// Each button starts below the previous one, after its height plus spacing.
				y += h;
			}
			y += spacing;
			// internalY accumulates the text heights inside the button, starting half a spacing
			// from the top. Lines are separated by spacing/16.
			float internalY = spacing / 2;
			Text levelText = new CenteredText(0,0, fonts.getSmall(), getString(R.string.level)+" "+(i+1));
			levelText.setPosition(spacing, internalY);

			internalY += levelText.getHeight() + (spacing / 16);
			Text nameText = new CenteredText(0,0, fonts.getMedium(), CrossMe.cw.getLevelName(i));
			nameText.setPosition((w - nameText.getWidth())/2f, internalY);
			
			internalY += nameText.getHeight() + (spacing / 16);
			Text difficultyText = new CenteredText(0,0, fonts.getSmall(), getString(R.string.difficulty)+": "+CrossMe.cw.getLevelDifficulty(i));
			difficultyText.setPosition(spacing, internalY);

			internalY += difficultyText.getHeight();
			int solved = CrossMe.cw.getSolvedCount(i);
			String solvedLabel = getString(R.string.solved)+": "+solved;
			if(i == Crossword.LEVEL_RANDOM) {
				// The random level hides its solved count. An empty text is still created, so the
				// layout steps stay the same.
				solvedLabel = "";
			}
			Text solvedText = new CenteredText(0,0, fonts.getSmall(), solvedLabel);
			solvedText.setPosition(spacing, internalY);
			internalY += solvedText.getHeight() + spacing/2;
			
			// The button height is the stacked text heights plus spacing/2 of padding above and below.
			h = (int) internalY;

			Button button = new Button(x, y, w, h, loader);
			button.setOnClickListener(buttonOnClickListener);
			buttons.add(button);
			button.setUserData(i);
			registerTouchAreaScroll(button);
			
			button.attachChild(levelText);
			button.attachChild(nameText);
			button.attachChild(difficultyText);
			button.attachChild(solvedText);
			
			Sprite sprite;
			// The new badge takes precedence. The complete badge shows only when the level has no
			// new flag and every crossword in it is solved. Otherwise there is no badge.
			if(Preferences.getCrosswordsHasNew(context, i)) {
				sprite = new Sprite(button.getWidth() - loader.texNew.getWidth() - loader.texNew.getWidth()/4, 
						button.getHeight() - loader.texNew.getHeight() - loader.texNew.getWidth()/4,
						loader.texNew);
				sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				sprite.setAlpha(0.8f);
				button.attachChild(sprite);
			} else if(solved == CrossMe.cw.getCrosswordsCount(i)) {
				sprite = new Sprite(button.getWidth() - loader.texComplete.getWidth() - loader.texComplete.getWidth()/4, 
						button.getHeight() - loader.texComplete.getHeight() - loader.texComplete.getWidth()/4,
						loader.texComplete);
				sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				sprite.setAlpha(0.4f);
				button.attachChild(sprite);
			}
			
			attachChild(button);
		}
	}
	
	private int getButtonWidth() {
		final int wMax = cameraSizeExt;
		return (wMax - wMax/5)/2;
	}
}
