package com.telralin.crossme.scenes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.Button;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the menu tests: they find what the screen shows by its text, scroll a page to it and
 * tap it.
 */
final class Menus {

	private Menus() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The first text shown with the string (of two page buttons "2", the upper one).
	 */
	private static Text text(Screen screen, String string) {
		Text text = find(root(screen), string);
		if (text == null) fail("not shown: " + string + " in " + screen.texts());
		return text;
	}

	/**
	 * The button that shows the string, or the text itself when it is on no button.
	 */
	static IEntity button(Screen screen, String string) {
		IEntity text = text(screen, string);
		for (IEntity e = text; e != null; e = e.getParent()) {
			if (e instanceof Button) return e;
		}
		return text;
	}

	/**
	 * Taps the button, once its page is dragged up far enough when it is below the screen.
	 */
	static void tap(Screen screen, String string) {
		float[] p = screen.toScreen(button(screen, string));
		int height = screen.main.cameraHeight;
		for (int i = 0; i < 3 && p[1] > height - 10; i++) {
			float x = screen.main.cameraWidth / 2, y = height - 5, dy = height / 2 - p[1];
			screen.touch(MotionEvent.ACTION_DOWN, x, y);
			screen.touch(MotionEvent.ACTION_MOVE, x, y + dy / 2);
			screen.touch(MotionEvent.ACTION_MOVE, x, y + dy);
			screen.touch(MotionEvent.ACTION_UP, x, y + dy);
			screen.run(0.1);
			p = screen.toScreen(button(screen, string));
		}
		screen.tapAt(p[0], p[1]);
	}

	static void tap(Screen screen, IEntity entity) {
		float[] p = screen.toScreen(entity);
		screen.tapAt(p[0], p[1]);
	}

	static BaseScene root(Screen screen) {
		BaseScene scene = screen.top();
		while (scene.parent != scene) scene = scene.parent;
		return scene;
	}

	static MenuScene menu(Screen screen) {
		return (MenuScene) root(screen).getChildScene();
	}

	/**
	 * The first entity of the class under the entity (itself included), depth first.
	 */
	static <T> T first(IEntity entity, Class<T> type) {
		if (type.isInstance(entity)) return type.cast(entity);
		for (int i = 0; i < entity.getChildCount(); i++) {
			T found = first(entity.getChild(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Whether a sprite under the entity draws the region (a badge of a level, say).
	 */
	static boolean draws(IEntity entity, TextureRegion region) {
		if (entity instanceof BaseSprite && ((BaseSprite) entity).getTextureRegion() == region) return true;
		for (int i = 0; i < entity.getChildCount(); i++) {
			if (draws(entity.getChild(i), region)) return true;
		}
		return false;
	}

	/**
	 * The page of the store that the last tap opened, or null.
	 */
	static String opened(Screen screen) {
		Intent intent = shadowOf(screen.main).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	private static Text find(IEntity entity, String string) {
		if (entity == null || !entity.isVisible()) return null;
		if (entity instanceof Text && ((Text) entity).getText().equals(string)) return (Text) entity;
		for (int i = 0; i < entity.getChildCount(); i++) {
			Text text = find(entity.getChild(i), string);
			if (text != null) return text;
		}
		return entity instanceof Scene ? find(((Scene) entity).getChildScene(), string) : null;
	}
}
