package com.telralin.crossme.andengine;

import android.view.ViewConfiguration;

import com.telralin.crossme.Main;
import com.telralin.crossme.scenes.BaseScene;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * A transparent viewport onto a vertical strip of content, scrolled by dragging. The content's
 * own touch areas are registered here: a touch inside the viewport goes to the first of them that
 * takes it, with coordinates that follow the scroll. A drag longer than the touch slop scrolls
 * instead, and the area that had the touch gets a cancel. The content can be scrolled from its
 * top to where its bottom meets the viewport's bottom; a content shorter than the viewport does
 * not scroll. The scroll position is how far the content is scrolled up.
 */
public class ScrollableRectangle extends Rectangle {
	private Rectangle content;
	private CopyOnWriteArrayList<Scene.ITouchArea> touchAreas = new CopyOnWriteArrayList<Scene.ITouchArea>();
	private int touchSlop;

	private int pointerId = -1;
	private Scene.ITouchArea touchedArea;
	private boolean isScrolling;
	private float startY;
	private float lastY;

	public ScrollableRectangle(Main context, BaseScene scene, int x, int y, int width, int height) {
		super(x, y, width, height);
		setColor(0, 0, 0, 0);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		content = new Rectangle(0, 0, width, height);
		content.setColor(0, 0, 0, 0);
		super.attachChild(content);
	}

	/**
	 * Adds a shape to the content; the content ends at the lowest bottom of its shapes.
	 */
	public void attachChild(RectangularShape shape) {
		content.attachChild(shape);
	}

	/**
	 * Adds an entity that scrolls with the content without adding to its height.
	 */
	public void attachChildToScroll(IEntity entity) {
		content.attachChild(entity);
	}

	public void registerTouchArea(Scene.ITouchArea touchArea) {
		touchAreas.add(touchArea);
	}

	public void unregisterTouchArea(Scene.ITouchArea touchArea) {
		touchAreas.remove(touchArea);
	}

	/**
	 * Removes all content and scrolls back to the top.
	 */
	public void clear() {
		content.detachChildren();
		touchedArea = null;
		setScrollPosition(0);
	}

	public void onDestroy() {
		touchAreas.clear();
		touchedArea = null;
		content.detachChildren();
		Unloader.unload(content);
		Unloader.unload(this);
	}

	/**
	 * Sets the position as given; it is kept within the limits by the next drag or resize, since
	 * the content may not be attached yet.
	 */
	public void setScrollPosition(float position) {
		content.setPosition(0, -position);
	}

	public float getScrollPosition() {
		return -content.getY();
	}

	/**
	 * The content's y within the viewport: minus the scroll position.
	 */
	public float getScrollRectY() {
		return content.getY();
	}

	public void setSize(int x, int y, int width, int height) {
		setPosition(x, y);
		setSize(width, height);
		scrollTo(getScrollPosition());
	}

	private void scrollTo(float position) {
		float bottom = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			IEntity child = content.getChild(i);
			if (child instanceof RectangularShape) {
				bottom = Math.max(bottom, child.getY() + ((RectangularShape) child).getHeight());
			}
		}
		float max = Math.max(0, bottom - getHeight());
		setScrollPosition(Math.max(0, Math.min(max, position)));
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		int action = pSceneTouchEvent.getAction();
		if (action == TouchEvent.ACTION_DOWN) {
			if (pointerId != -1 && pointerId != pSceneTouchEvent.getPointerID()) return true;
			pointerId = pSceneTouchEvent.getPointerID();
			startY = pTouchAreaLocalY;
			lastY = pTouchAreaLocalY;
			isScrolling = false;
			touchedArea = null;
			for (Scene.ITouchArea touchArea : touchAreas) {
				if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && onAreaTouched(touchArea, pSceneTouchEvent)) {
					touchedArea = touchArea;
					break;
				}
			}
			return true;
		}
		if (pSceneTouchEvent.getPointerID() != pointerId) return true;

		switch (action) {
		case TouchEvent.ACTION_MOVE:
			if (!isScrolling && Math.abs(pTouchAreaLocalY - startY) > touchSlop) {
				isScrolling = true;
				if (touchedArea != null) {
					onAreaTouched(touchedArea, TouchEvent.obtain(pSceneTouchEvent.getX(), pSceneTouchEvent.getY(), TouchEvent.ACTION_CANCEL, pointerId, pSceneTouchEvent.getMotionEvent()));
					touchedArea = null;
				}
			}
			if (isScrolling) {
				scrollTo(getScrollPosition() - (pTouchAreaLocalY - lastY));
			} else if (touchedArea != null) {
				onAreaTouched(touchedArea, pSceneTouchEvent);
			}
			lastY = pTouchAreaLocalY;
			break;
		case TouchEvent.ACTION_UP:
		case TouchEvent.ACTION_CANCEL:
			if (touchedArea != null) onAreaTouched(touchedArea, pSceneTouchEvent);
			touchedArea = null;
			pointerId = -1;
			break;
		}
		return true;
	}

	private static boolean onAreaTouched(Scene.ITouchArea touchArea, TouchEvent touchEvent) {
		float[] local = touchArea.convertSceneToLocalCoordinates(touchEvent.getX(), touchEvent.getY());
		return touchArea.onAreaTouched(touchEvent, local[0], local[1]);
	}
}
