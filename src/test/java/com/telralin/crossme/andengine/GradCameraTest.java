package com.telralin.crossme.andengine;

import static org.junit.Assert.assertEquals;

import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;

/**
 * The game camera on a 400 x 600 screen: zoom limits, hard and soft scroll bounds, the stepwise
 * zoom, and its zoom in touch conversion.
 */
public class GradCameraTest {
	private static final float FRAME = 1 / 30f;

	private final GradCamera camera = new GradCamera(0, 0, 400, 600);
	private int inBounds;

	private void frames(int count) {
		for (int i = 0; i < count; i++) camera.onUpdate(FRAME);
	}

	@Test
	public void zoomStaysWithinItsBoundsAndScalesTheView() {
		camera.setZoomBounds(0.5f, 2);
		camera.setZoomFactor(3);
		assertEquals(2, camera.getZoomFactor(), 0);
		assertEquals(200, camera.getWidth(), 0.01f);
		camera.setZoomFactor(0.1f);
		assertEquals(0.5f, camera.getZoomFactor(), 0);
		assertEquals(1200, camera.getHeight(), 0.01f);

		// a touch at the screen centre and corner, at zoom 0.5 around (200, 300)
		TouchEvent touch = TouchEvent.obtain(0, 0, TouchEvent.ACTION_DOWN, 0, null);
		camera.convertCameraSceneToSceneTouchEvent(touch);
		assertEquals(-200, touch.getX(), 0.01f);
		assertEquals(-300, touch.getY(), 0.01f);
		camera.convertSceneToCameraSceneTouchEvent(touch);
		assertEquals(0, touch.getX(), 0.01f);

		// the stepwise zoom glides to its bounded target
		camera.setStepZoomFactor(4);
		frames(1);
		assertEquals(true, camera.getZoomFactor() > 0.5f && camera.getZoomFactor() < 2);
		frames(60);
		assertEquals(2, camera.getZoomFactor(), 0);
	}

	@Test
	public void hardBoundsClampAndCentreAWiderView() {
		camera.setBounds(0, 1000, 0, 2000);
		camera.setBoundsEnabled(true);
		camera.setCenter(-500, 5000);
		assertEquals(200, camera.getCenterX(), 0.01f);
		assertEquals(1700, camera.getCenterY(), 0.01f);
		camera.offsetCenter(500, 0);
		assertEquals(700, camera.getCenterX(), 0.01f);

		// zoomed out past the bounds' width the view sits in their middle
		camera.setZoomFactor(0.25f);
		assertEquals(500, camera.determineBoundedXByOne(), 0.01f);
		assertEquals(500, camera.getCenterX(), 0.01f);
		assertEquals(1000, camera.determineBoundedYByOne(), 0.01f);
	}

	@Test
	public void softBoundsGlideBackThenReportOnce() {
		camera.setBounds(0, 1000, 0, 2000);
		camera.setOnEnsureInBoundsListener(new GradCamera.OnEnsureInBoundsListener() {
			@Override
			public void onEnsureInBounds() {
				inBounds++;
			}
		});
		// dragged past the left edge while the check is off
		camera.setCenter(-300, 300);
		frames(10);
		assertEquals(-300, camera.getCenterX(), 0);

		camera.setBoundsCheckEnabled(true);
		frames(1);
		assertEquals(true, camera.getCenterX() > -300 && camera.getCenterX() < 200);
		assertEquals(0, inBounds);
		frames(60);
		assertEquals(200, camera.getCenterX(), 0.01f);
		assertEquals(300, camera.getCenterY(), 0.01f);
		assertEquals(1, inBounds);

		// a view already inside does not report
		camera.setCenter(500, 500);
		frames(10);
		assertEquals(1, inBounds);
	}

	@Test
	public void lockFreezesAndResetRestoresTheScreen() {
		camera.setZoomBounds(1, 2);
		camera.setZoomFactor(2);
		camera.setCenter(900, 900);
		camera.lock();
		camera.setCenter(0, 0);
		camera.setZoomFactor(1);
		camera.setStepZoomFactor(1);
		frames(30);
		assertEquals(900, camera.getCenterX(), 0.01f);
		assertEquals(2, camera.getZoomFactor(), 0);

		camera.reset();
		camera.unlock();
		assertEquals(200, camera.getCenterX(), 0.01f);
		assertEquals(300, camera.getCenterY(), 0.01f);
		assertEquals(400, camera.getWidth(), 0.01f);
		// the old zoom bounds are gone
		camera.setZoomFactor(0.5f);
		assertEquals(0.5f, camera.getZoomFactor(), 0);
	}
}
