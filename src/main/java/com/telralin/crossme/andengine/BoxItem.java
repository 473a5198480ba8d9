package com.telralin.crossme.andengine;

/**
 * A box as it was before a move: its id, state and colour index.
 */
public class BoxItem {
	public int id;
	public int state;
	public int color;

	public BoxItem(int id, int state, int color) {
		this.id = id;
		this.state = state;
		this.color = color;
	}
}
