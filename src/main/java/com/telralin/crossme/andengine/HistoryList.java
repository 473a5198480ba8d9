package com.telralin.crossme.andengine;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Undo history in layers, one per tap or drag, each holding the boxes the move changed as they
 * were before it. Layer 0 is the newest.
 */
public class HistoryList {
	private LinkedList<ArrayList<BoxItem>> layers = new LinkedList<ArrayList<BoxItem>>();

	public void newLayer() {
		layers.addFirst(new ArrayList<BoxItem>());
	}

	/**
	 * Records a box in the newest layer.
	 */
	public void add(int id, int state, int color) {
		layers.getFirst().add(new BoxItem(id, state, color));
	}

	/**
	 * Position of the box in the given layer, or -1 when the layer does not hold it.
	 */
	public int indexOf(int layer, int id) {
		ArrayList<BoxItem> list = layers.get(layer);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id) return i;
		}
		return -1;
	}

	/**
	 * The layer itself, not a copy: removing from it changes the history.
	 */
	public ArrayList<BoxItem> get(int layer) {
		return layers.get(layer);
	}

	public int size() {
		return layers.size();
	}

	/**
	 * Drops the newest layer.
	 */
	public void remove() {
		layers.removeFirst();
	}
}
