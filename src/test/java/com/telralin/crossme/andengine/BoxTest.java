package com.telralin.crossme.andengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.junit.Test;

/**
 * The cell states a tap steps through, and the undo layers that take them back.
 */
public class BoxTest {
	private static Box newBox() {
		// 5 tiles of 50 per row: the cross row and two colour rows
		return new Box(0, 0, new TiledTextureRegion(null, 0, 0, 250, 150, 5, 3), new RectangleVertexBuffer(0, true));
	}

	@Test
	public void tapCycleAndVisibility() {
		Box box = newBox();
		assertEquals(2, box.state);
		assertFalse(box.isVisible());

		// blank, filled, crossed, blank
		assertEquals(0, box.getNextState(2));
		assertEquals(1, box.getNextState(0));
		assertEquals(2, box.getNextState(1));

		box.setColor(1);
		box.setStateLast(0);
		assertTrue(box.isVisible());
		box.setUnLast();
		box.setState(1);
		assertTrue(box.isVisible());
		box.setState(2);
		assertFalse(box.isVisible());

		// the completed picture hides crosses but the saved state keeps them
		box.setStateWithoutAnimation(1);
		box.setStateWithoutSave(2);
		assertEquals(1, box.state);
		assertFalse(box.isVisible());
		assertEquals(1, box.color);
	}

	@Test
	public void undoLayersNewestFirst() {
		HistoryList history = new HistoryList();
		history.newLayer();
		history.add(3, 2, 0);
		history.newLayer();
		history.add(7, 0, 1);
		history.add(8, 1, 0);

		assertEquals(2, history.size());
		assertEquals(1, history.indexOf(0, 8));
		assertEquals(-1, history.indexOf(0, 3));
		assertEquals(0, history.indexOf(1, 3));

		// the layer is live: a drag that moves back drops entries from it
		ArrayList<BoxItem> newest = history.get(0);
		newest.remove(1);
		assertEquals(-1, history.indexOf(0, 8));
		assertSame(newest, history.get(0));
		assertEquals(1, newest.get(0).color);

		history.remove();
		assertEquals(1, history.size());
		BoxItem item = history.get(0).get(0);
		assertEquals(3, item.id);
		assertEquals(2, item.state);
	}
}
