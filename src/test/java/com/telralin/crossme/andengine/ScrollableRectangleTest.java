package com.telralin.crossme.andengine;

import static org.junit.Assert.assertEquals;

import com.telralin.crossme.Main;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A 300 x 200 scroll area at y 100 of a scene, holding five 100-high rows; row 1 is a button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollableRectangleTest {
	private final Scene scene = new Scene();
	private final ArrayList<Integer> actions = new ArrayList<Integer>();
	private final ArrayList<Float> localYs = new ArrayList<Float>();
	private ScrollableRectangle rect;

	@Before
	public void setUp() {
		Main main = Robolectric.buildActivity(Main.class).create().get();
		rect = new ScrollableRectangle(main, null, 0, 100, 300, 200);
		scene.setTouchAreaBindingEnabled(true);
		scene.attachChild(rect);
		scene.registerTouchArea(rect);
		for (int i = 0; i < 5; i++) {
			if (i == 1) {
				Rectangle button = new Rectangle(0, 100, 300, 100) {
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						actions.add(pSceneTouchEvent.getAction());
						localYs.add(pTouchAreaLocalY);
						return true;
					}
				};
				rect.attachChild(button);
				rect.registerTouchArea(button);
			} else {
				rect.attachChild(new Rectangle(0, i * 100, 300, 100));
			}
		}
	}

	private void drag(float fromY, float toY) {
		touch(TouchEvent.ACTION_DOWN, fromY);
		touch(TouchEvent.ACTION_MOVE, toY);
		touch(TouchEvent.ACTION_UP, toY);
	}

	private void touch(int action, float y) {
		scene.onSceneTouchEvent(TouchEvent.obtain(150, y, action, 0, null));
	}

	@Test
	public void dragScrollsWithinTheContentAndCancelsTheTouchedArea() {
		drag(250, 150);
		assertEquals(100, rect.getScrollPosition(), 0);
		assertEquals(-100, rect.getScrollRectY(), 0);
		// the button had the down, then a cancel when the drag began
		assertEquals(2, actions.size());
		assertEquals(TouchEvent.ACTION_DOWN, (int) actions.get(0));
		assertEquals(50, localYs.get(0), 0);
		assertEquals(TouchEvent.ACTION_CANCEL, (int) actions.get(1));

		// the content ends 500 down, so the last 200 show at most
		drag(290, -400);
		assertEquals(300, rect.getScrollPosition(), 0);
		drag(110, 900);
		assertEquals(0, rect.getScrollPosition(), 0);

		// a saved position beyond the end is kept within it on resize
		rect.setScrollPosition(1000);
		rect.setSize(0, 100, 300, 400);
		assertEquals(100, rect.getScrollPosition(), 0);

		// content shorter than the area does not scroll
		rect.clear();
		rect.attachChild(new Rectangle(0, 0, 300, 100));
		drag(250, 150);
		assertEquals(0, rect.getScrollPosition(), 0);
	}

	@Test
	public void tapFollowsTheScrolledContent() {
		rect.setScrollPosition(100);
		// scene y 110 is content y 110, inside the button (100 to 200)
		touch(TouchEvent.ACTION_DOWN, 110);
		touch(TouchEvent.ACTION_UP, 112);
		assertEquals(2, actions.size());
		assertEquals(TouchEvent.ACTION_UP, (int) actions.get(1));
		assertEquals(10, localYs.get(0), 0);
		assertEquals(12, localYs.get(1), 0);

		// below the button nothing is hit
		touch(TouchEvent.ACTION_DOWN, 230);
		touch(TouchEvent.ACTION_UP, 230);
		assertEquals(2, actions.size());
	}
}
