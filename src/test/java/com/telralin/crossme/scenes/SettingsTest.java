/*
 * Opens the settings page through the main menu and checks that its toggles, the dialog of HUD
 * buttons and the credits page write Preferences and show their state. settings() clears the
 * first-launch flag so no tutorial offer covers the menu, then taps "Settings". icon() reads a
 * toggle's state back from the alpha of the sprite on its button.
 */
package com.telralin.crossme.scenes;

import static com.telralin.crossme.scenes.Menus.app;
import static com.telralin.crossme.scenes.Menus.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.ScrollableRectangle;
import com.telralin.crossme.scenes.dialogs.HudEnableDialogScene;
import com.telralin.crossme.utils.Preferences;

import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * The settings page, its dialog of HUD buttons, and the credits.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Screen settings() {
		Preferences.setIsFirstLaunch(app(), false);
		Screen screen = Screen.start();
		tap(screen, "Settings");
		assertTrue(screen.top() instanceof SettingsScene);
		return screen;
	}

	/**
	 * The alpha of the icon on the button with the label: 1 when on, 0.5 when off.
	 */
	private static float icon(Screen screen, String label) {
		// Child 0 of the button holds the label and the icon; the first Sprite among its children
		// is the icon, and a button without one fails the test with its label.
		IEntity inner = Menus.button(screen, label).getChild(0);
		for (int i = 0; i < inner.getChildCount(); i++) {
			if (inner.getChild(i) instanceof Sprite) return inner.getChild(i).getAlpha();
		}
		throw new AssertionError("no icon on " + label);
	}

	@Test
	public void togglesAreStoredAndShown() {
		// Vibration is stored off before the start, so the page opens with two toggles on and two
		// off.
		Preferences.setVibrate(app(), false);
		Screen screen = settings();
		assertEquals(Arrays.asList("Music", "Vibration", "Clues x2", "Zoom keys", "Buttons", "Sync", "About"), screen.texts());
		assertTrue(screen.main.music.isPlaying());
		assertEquals(1f, icon(screen, "Music"), 0);
		assertEquals(0.5f, icon(screen, "Vibration"), 0);
		assertEquals(1f, icon(screen, "Clues x2"), 0);
		assertEquals(0.5f, icon(screen, "Zoom keys"), 0);

		tap(screen, "Music");
		assertFalse(Preferences.getPlayMusic(app()));
		// Turning music off stops playback at once, without leaving the page.
		assertFalse(screen.main.music.isPlaying());
		tap(screen, "Vibration");
		tap(screen, "Clues x2");
		tap(screen, "Zoom keys");
		assertTrue(Preferences.getVibrate(app()));
		assertFalse(Preferences.getDoublingNumbers(app()));
		assertTrue(Preferences.getZoomByVolumeButtons(app()));
		assertEquals(0.5f, icon(screen, "Music"), 0);
		assertEquals(1f, icon(screen, "Vibration"), 0);

		// The main menu built again shows no launch dialog and counts no launch.
		screen.back();
		assertTrue(screen.top() instanceof ButtonsScene);
		// Back builds the main menu again, yet the launch count stays at the 1 of the start, and
		// no launch dialog shows.
		assertEquals(1, Preferences.getLaunchCount(app()));
		tap(screen, "Settings");
		// The reopened page reads its icons from Preferences, so each toggle shows the state of
		// the earlier taps.
		assertEquals(0.5f, icon(screen, "Music"), 0);
		assertEquals(1f, icon(screen, "Vibration"), 0);
		assertEquals(0.5f, icon(screen, "Clues x2"), 0);
		assertEquals(1f, icon(screen, "Zoom keys"), 0);
		tap(screen, "Music");
		assertTrue(screen.main.music.isPlaying());
	}

	@Test
	public void hudButtonsDialogStoresItsFourFlags() {
		// The menu key is reported present before the start; with it, the dialog lists four icons.
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		Screen screen = settings();
		tap(screen, "Buttons");
		assertTrue(screen.top() instanceof HudEnableDialogScene);
		// Undo, chooser, help and menu, in that order.
		IEntity icons = Menus.first(screen.top(), ScrollableRectangle.class).getChild(0);
		assertEquals(4, icons.getChildCount());
		// One tap on each leaves undo, help and menu off and chooser on; an icon that is off shows
		// alpha 0.3, one that is on shows 1.
		for (int i = 0; i < 4; i++) Menus.tap(screen, icons.getChild(i));

		assertFalse(Preferences.isHudUndoEnabled(app()));
		assertTrue(Preferences.isHudChooserEnabled(app()));
		assertFalse(Preferences.isHudHelpEnabled(app()));
		assertFalse(Preferences.isHudMenuEnabled(app()));
		assertEquals(0.3f, icons.getChild(0).getAlpha(), 0.001);
		assertEquals(1f, icons.getChild(1).getAlpha(), 0);
		Menus.tap(screen, icons.getChild(0));
		// A second tap turns undo back on, so each tap toggles its flag.
		assertTrue(Preferences.isHudUndoEnabled(app()));
		tap(screen, "OK");
		assertTrue(screen.top() instanceof SettingsScene);
	}

	@Test
	public void creditsShowTheVersionAndFiveTapsTheToast() {
		Screen screen = settings();
		tap(screen, "About");
		assertTrue(screen.top() instanceof CreditsScene);
		assertEquals(Arrays.asList("Version 2.4.16", "www.studio.example", "support@studio.example", "Example Studio 2012",
				"Made with AndEngine, a free 2D game engine for Android."), screen.texts());

		for (int i = 0; i < 4; i++) tap(screen, "Version 2.4.16");
		// Four taps on the version line show no toast; the fifth shows one.
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(screen, "Version 2.4.16");
		assertEquals("made by jdoe", ShadowToast.getTextOfLatestToast());

		screen.back();
		assertTrue(screen.top() instanceof SettingsScene);
		// Back leaves the credits for settings, then settings for the main menu.
		screen.back();
		assertTrue(screen.top() instanceof ButtonsScene);
	}
}
