/*
 * Walks the tutorial from the main menu through its hint pages and checks what they show and point
 * at. The tutorial is a game scene, so Play's taps, selectors and undo work on it, and its arrow
 * and ring sprites mark the target of each hint. The helpers compare positions by adding each
 * entity's offsets up to its root, after checking that arrow and target share that root.
 */
package com.telralin.crossme.scenes.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralin.crossme.Screen;
import com.telralin.crossme.scenes.ButtonsScene;
import com.telralin.crossmecolor.premium.R;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void theTutorialStepsThroughItsHintsResetsAndEndsInTheMenu() {
		Screen s = Play.start();
		s.tap("Tutorial");
		TutorialScene tutorial = (TutorialScene) Play.game(s);
		String first = s.main.getString(R.string.tutorial_hint_clues);
		assertTrue(s.shows(first));
		s.tap("Next");
		assertTrue(s.shows(s.main.getString(R.string.tutorial_hint_gaps)));
		s.tap("Back");
		assertTrue(s.shows(first));
		Play.tap(s, tutorial, 12);
		// Tapping cell 12 fills it; Reset empties it again to state 2 and returns the hints to the
		// first page.
		assertEquals(0, tutorial.sprites.getBox(12).state);
		s.tap("Reset");
		assertEquals(2, tutorial.sprites.getBox(12).state);
		assertTrue(s.shows(first));
		// Eight Next taps from the first hint reach the last one, tutorial_hint_solve.
		for (int i = 0; i < 8; i++)
			s.tap("Next");
		assertTrue(s.shows(s.main.getString(R.string.tutorial_hint_solve)));
		s.tap("Menu");
		s.run(1);
		assertTrue(s.top() instanceof ButtonsScene);
	}

	@Test
	public void theHintsPointAtWhatTheyTalkAboutWhichWorks() {
		Screen s = Play.start();
		s.tap("Tutorial");
		TutorialScene tutorial = (TutorialScene) Play.game(s);
		GameSceneSprites sprites = tutorial.sprites;
		// the clues: the upper clue of the middle column, and the clue of row 2 in the ring
		assertPoints(tutorial.arrow, sprites.topNumMap.get(tutorial.hNumCount + 2).get(1));
		assertRings(tutorial.ring, sprites.leftNumMap.get(tutorial.vNumCount + 2).get(0));
		s.tap("Next");
		s.tap("Next");
		// Two pages on, the ring moves to cell 12.
		assertRings(tutorial.ring, sprites.getBox(12));
		s.tap("Next");
		s.tap("Next");
		RectangularShape orange = Play.selector(tutorial, 1);
		assertPoints(tutorial.arrow, orange);
		Play.tap(s, orange);
		Play.tap(s, tutorial, 15);
		assertEquals(1, sprites.getBox(15).color);
		s.tap("Next");
		s.tap("Next");
		assertPoints(tutorial.arrow, sprites.undo);
		Play.tap(s, sprites.undo);
		// Undo takes back the orange fill, which puts cell 15 back to state 2.
		assertEquals(2, sprites.getBox(15).state);
		s.tap("Next");
		s.tap("Next");
		// On the last pages none of the pointers shows.
		assertFalse(tutorial.arrow.isVisible() || tutorial.arrow2.isVisible() || tutorial.ring.isVisible());
	}

	/**
	 * The tip of the arrow (its bottom middle) is on the top middle of the target, in the scene
	 * or the HUD they are both in.
	 */
	private static void assertPoints(Sprite arrow, RectangularShape target) {
		assertTrue(arrow.isVisible());
		assertArrayEquals(at(target, 0.5f, 0), at(arrow, 0.5f, 1), 0.01f);
		// A shared root means both are in the scene or both in the HUD, so their summed
		// coordinates are in the same frame.
		assertTrue(root(arrow) == root(target));
	}

	private static void assertRings(Sprite ring, RectangularShape target) {
		assertTrue(ring.isVisible());
		assertArrayEquals(at(target, 0.5f, 0.5f), at(ring, 0.5f, 0.5f), 0.01f);
		assertTrue(root(ring) == root(target));
	}

	private static float[] at(RectangularShape shape, float fx, float fy) {
		float[] p = {shape.getWidth() * fx, shape.getHeight() * fy};
		// This sums the offsets of the shape and of each parent, so the point is correct only
		// while none of them is scaled or rotated; fy 0 is the top edge and 1 the bottom.
		for (IEntity e = shape; e != null; e = e.getParent()) {
			p[0] += e.getX();
			p[1] += e.getY();
		}
		return p;
	}

	private static IEntity root(IEntity e) {
		while (e.getParent() != null)
			e = e.getParent();
		return e;
	}
}
