package com.telralin.crossme.andengine;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

/**
 * One cell of the grid. State 0 is filled with the palette colour color, 1 is crossed and 2 is
 * blank; a new box is blank and hidden. The box region has 5 tiles per row: row 0 holds the cross
 * and row color + 1 the colour, at rising strength from column 0 to 4. A box shows column 3 of its
 * row, or column 4 while it is part of the last move. A change of state shows columns 0 to 2
 * first, one per STEP.
 */
public class Box extends AnimatedSprite {
	private static final int STATE_FILL = 0;
	private static final int STATE_CROSS = 1;
	private static final int STATE_BLANK = 2;

	/**
	 * Seconds each fade-in tile is shown.
	 */
	private static final float STEP = 0.03f;
	private static final int COLUMNS = 5;

	public int id;
	public int state = STATE_BLANK;
	public int color;

	private boolean isLast;
	/**
	 * Column of the fade-in tile shown, or -1 when the final tile shows.
	 */
	private int fadeColumn = -1;
	private float fadeTime;

	public Box(float pX, float pY, TiledTextureRegion pTiledTextureRegion, RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY, pTiledTextureRegion, pVertexBuffer);
		setVisible(false);
	}

	/**
	 * Tap cycle: blank, filled, crossed, blank.
	 */
	public int getNextState(int currentState) {
		switch (currentState) {
		case STATE_BLANK:
			return STATE_FILL;
		case STATE_FILL:
			return STATE_CROSS;
		default:
			return STATE_BLANK;
		}
	}

	/**
	 * Sets the palette index; a filled box shows the new colour at once.
	 */
	public void setColor(int color) {
		this.color = color;
		if (fadeColumn == -1) showTile(state);
	}

	public void setState(int state) {
		isLast = false;
		this.state = state;
		fadeIn(state);
	}

	/**
	 * Sets the state and marks the box as the last move.
	 */
	public void setStateLast(int state) {
		isLast = true;
		this.state = state;
		fadeIn(state);
	}

	/**
	 * Back to the plain look of the state.
	 */
	public void setUnLast() {
		isLast = false;
		if (fadeColumn == -1) showTile(state);
	}

	public void setStateWithoutAnimation(int state) {
		isLast = false;
		this.state = state;
		fadeColumn = -1;
		showTile(state);
	}

	/**
	 * Shows the given state without recording it in state, so it is neither saved nor checked.
	 */
	public void setStateWithoutSave(int state) {
		isLast = false;
		fadeColumn = -1;
		showTile(state);
	}

	private void fadeIn(int state) {
		if (state == STATE_BLANK) {
			fadeColumn = -1;
			showTile(state);
		} else {
			fadeColumn = 0;
			fadeTime = 0;
			setCurrentTileIndex(getRow(state) * COLUMNS);
			setVisible(true);
		}
	}

	private void showTile(int state) {
		if (state == STATE_BLANK) {
			setVisible(false);
		} else {
			setCurrentTileIndex(getRow(state) * COLUMNS + (isLast ? 4 : 3));
			setVisible(true);
		}
	}

	private int getRow(int state) {
		return state == STATE_CROSS ? 0 : color + 1;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (fadeColumn != -1) {
			fadeTime += pSecondsElapsed;
			while (fadeColumn != -1 && fadeTime >= STEP) {
				fadeTime -= STEP;
				fadeColumn++;
				if (fadeColumn < 3) {
					setCurrentTileIndex(getRow(state) * COLUMNS + fadeColumn);
				} else {
					fadeColumn = -1;
					showTile(state);
				}
			}
		}
	}
}
