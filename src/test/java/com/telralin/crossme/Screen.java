package com.telralin.crossme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.billing.Stores;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.dialogs.DialogScene;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives Main under Robolectric the way a player does: it lets the engine's frames run on the main
 * Looper, reads the texts the screen shows, and touches the engine's view in screen pixels.
 */
public class Screen {
	public final ActivityController<Main> controller;
	public final Main main;

	private Screen(ActivityController<Main> controller) {
		this.controller = controller;
		this.main = controller.get();
	}

	/**
	 * Starts the game with the stand-in store (which answers unpaid) and lets it load.
	 */
	public static Screen start() {
		Stores.putUnpaid();
		Screen screen = new Screen(Robolectric.buildActivity(Main.class).setup());
		screen.run(4);
		return screen;
	}

	public void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/**
	 * The innermost scene open: the current page, game or dialog.
	 */
	public BaseScene top() {
		BaseScene scene = main.scene;
		while (scene.hasChildScene()) scene = scene.getChildScene();
		return scene;
	}

	/**
	 * The texts shown, the scenes first (each under its child scene's), then the HUD.
	 */
	public List<String> texts() {
		List<Text> texts = new ArrayList<Text>();
		collect(main.scene, texts);
		collect(main.camera.getHUD(), texts);
		List<String> strings = new ArrayList<String>();
		for (Text text : texts) strings.add(text.getText());
		return strings;
	}

	public boolean shows(String string) {
		return find(string) != null;
	}

	/**
	 * Taps the middle of the button, or else the text, that shows the string.
	 */
	public void tap(String string) {
		Text text = find(string);
		if (text == null) fail("not shown: " + string + " in " + texts());
		IEntity target = text;
		for (IEntity e = text; e != null; e = e.getParent()) {
			if (e instanceof Button) {
				target = e;
				break;
			}
		}
		float[] p = toScreen(target);
		tapAt(p[0], p[1]);
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.1);
		touch(MotionEvent.ACTION_UP, x, y);
		run(1);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	public View view() {
		return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	public void key(int keyCode) {
		main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(1);
	}

	/**
	 * Turns or resizes the screen to the given resource qualifiers, e.g. "w470dp-h320dp".
	 */
	public void turn(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		main.onConfigurationChanged(main.getResources().getConfiguration());
		run(1);
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	private Text find(String string) {
		List<Text> texts = new ArrayList<Text>();
		collect(main.scene, texts);
		collect(main.camera.getHUD(), texts);
		for (int i = texts.size() - 1; i >= 0; i--) {
			if (texts.get(i).getText().equals(string)) return texts.get(i);
		}
		return null;
	}

	private static void collect(IEntity entity, List<Text> texts) {
		if (entity == null || !entity.isVisible()) return;
		if (entity instanceof Text && entity.getAlpha() > 0) texts.add((Text) entity);
		for (int i = 0; i < entity.getChildCount(); i++) collect(entity.getChild(i), texts);
		if (entity instanceof Scene && ((Scene) entity).hasChildScene()) collect(((Scene) entity).getChildScene(), texts);
	}

	/**
	 * The screen pixel at the middle of an entity. Entities of the HUD and of dialogs are placed in
	 * screen coordinates; the others are seen through the camera.
	 */
	public float[] toScreen(IEntity entity) {
		float x = 0, y = 0;
		IEntity root = entity;
		if (entity instanceof org.anddev.andengine.entity.shape.RectangularShape) {
			x = ((org.anddev.andengine.entity.shape.RectangularShape) entity).getWidth() / 2;
			y = ((org.anddev.andengine.entity.shape.RectangularShape) entity).getHeight() / 2;
		}
		for (IEntity e = entity; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
			root = e;
		}
		Camera camera = main.camera;
		if (root instanceof DialogScene || root == camera.getHUD()) return new float[] { x, y };
		float zoom = (camera.mMaxX - camera.mMinX) / camera.getWidth();
		return new float[] { (x - (camera.getCenterX() - camera.getWidth() / 2)) * zoom,
				(y - (camera.getCenterY() - camera.getHeight() / 2)) * zoom };
	}
}
