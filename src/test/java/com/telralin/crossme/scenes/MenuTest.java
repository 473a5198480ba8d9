/*
 * Drives the game under Robolectric from Screen.start onward. Each test sets Preferences first,
 * which choose the launch dialog, the menu's labels and the level badges. It then reads the top
 * scene's texts and taps by label through Menus, and checks which scene is on top and what the
 * dialogs and pages wrote back to Preferences. The last tests turn the screen and pause and resume
 * through screen.controller.
 */
package com.telralin.crossme.scenes;

import static com.telralin.crossme.scenes.Menus.app;
import static com.telralin.crossme.scenes.Menus.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.telralin.crossme.Main;
import com.telralin.crossme.Screen;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.scenes.dialogs.AdsDialogScene;
import com.telralin.crossme.scenes.dialogs.RateDialogScene;
import com.telralin.crossme.scenes.dialogs.RulesDialogScene;
import com.telralin.crossme.scenes.dialogs.TutorialDialogScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.scenes.game.TutorialScene;
import com.telralin.crossme.utils.Preferences;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, the dialogs of a launch, the main menu, the level and puzzle lists, and what the
 * menu does when the screen turns or the game pauses.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The main menu's labels in order when no last game is stored and the classic package is
	 * absent; with the classic package, "Rules" replaces "Get classic", and with a last game, "New
	 * game" follows "Play".
	 */
	private static final List<String> MENU = Arrays.asList("Play", "Tutorial", "Get classic", "Settings");
	/**
	 * Action and data string as Menus.opened joins them, for the store page that "Get classic" and
	 * the ads dialog's "Try it" both open.
	 */
	private static final String CLASSIC_PAGE = "android.intent.action.VIEW market://details?id=com.telralin.crossme.premium";

	@Test
	public void startShowsLoadingThenTheMainMenuBehindTheLicenceDialog() {
		// With the flag cleared, the tutorial offer does not cover the menu, so the licence dialog
		// and the menu are what this test sees.
		Preferences.setIsFirstLaunch(app(), false);
		// What the HUD shows 60 ms after the start: the cover with its text.
		final Main[] started = new Main[1];
		final List<String> early = new ArrayList<String>();
		// Registered before the start so that onActivityCreated sees the Main instance; the other
		// callbacks are left empty.
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) { started[0] = (Main) activity; }
			public void onActivityStarted(Activity activity) { }
			public void onActivityResumed(Activity activity) { }
			public void onActivityPaused(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
		// Posted before the start and run once Screen.start has advanced the main looper past 60
		// ms; exactly one entry proves it ran once while loading was still shown.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				IEntity cover = started[0].camera.getHUD().getChild(0);
				early.add(cover.getAlpha() + " " + ((Text) cover.getChild(0)).getText());
			}
		}, 60);
		Screen screen = Screen.start();

		assertEquals(Arrays.asList("1.0 Loading..."), early);
		// By the time start returns, the cover has faded to alpha 0 and stays attached at index 0.
		assertEquals(0f, screen.main.camera.getHUD().getChild(0).getAlpha(), 0);
		assertEquals(MENU, screen.texts());
		assertTrue(screen.top() instanceof ButtonsScene);
		tap(screen, "Get classic");
		// Menus.opened takes the next intent started by the activity from its Robolectric shadow,
		// so this checks that the tap started a VIEW intent for the store page.
		assertEquals(CLASSIC_PAGE, Menus.opened(screen));

		// The licence dialog is an Android AlertDialog over the game scene, so it is found through
		// ShadowDialog, not through screen.texts().
		AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second of game time passes before the activity reports that it is finishing.
		screen.run(1);
		assertTrue(screen.main.isFinishing());
	}

	@Test
	public void firstLaunchOffersTheTutorialAndSkipCloses() {
		Screen screen = Screen.start();

		assertTrue(screen.top() instanceof TutorialDialogScene);
		assertTrue(screen.texts().containsAll(Arrays.asList("Welcome!", "Open", "Skip")));
		assertFalse(Preferences.getIsFirstLaunch(app()));
		// The first launch stores the flag as false and counts 1, so later launches start counting
		// from there.
		assertEquals(1, Preferences.getLaunchCount(app()));
		// The puzzle counts are stored, so no level is new yet.
		assertEquals(33, Preferences.getCrosswordsCount(app(), 1));
		assertFalse(Preferences.getCrosswordsHasNew(app(), 1));
		tap(screen, "Skip");
		assertTrue(screen.top() instanceof ButtonsScene);
		assertEquals(MENU, screen.texts());
	}

	@Test
	public void tutorialOfferOpensTheTutorial() {
		Screen screen = Screen.start();
		tap(screen, "Open");
		// The change to the tutorial takes a moment, so the top is checked after a second of game
		// time.
		screen.run(1);
		assertTrue(screen.top() instanceof TutorialScene);
	}

	@Test
	public void rateDialogFromTheFifthLaunch() {
		Preferences.setIsFirstLaunch(app(), false);
		// Start counts this launch on top of the stored 4; that fifth launch queues the rate
		// dialog and marks it shown.
		Preferences.setLaunchCount(app(), 4);
		Screen screen = Screen.start();
		assertTrue(screen.top() instanceof RateDialogScene);
		assertTrue(Preferences.getIsRateDialogShowed(app()));

		tap(screen, "Later");
		assertTrue(screen.top() instanceof ButtonsScene);
		// "Later" resets the count to 0 and clears the shown flag, so the dialog can come again in
		// a later run.
		assertEquals(0, Preferences.getLaunchCount(app()));
		assertFalse(Preferences.getIsRateDialogShowed(app()));

		BaseScene menu = screen.top();
		// The dialog is shown straight on the menu scene, which tests "No" and "Rate" without
		// another launch; run(1) lets it appear.
		menu.showDialogScene(new RateDialogScene(menu));
		screen.run(1);
		tap(screen, "No");
		assertTrue(screen.top() instanceof ButtonsScene);
		assertTrue(Preferences.getIsRateDialogShowed(app()));
		// "No" keeps the flag set and opens no page, so Menus.opened finds no intent.
		assertNull(Menus.opened(screen));

		menu.showDialogScene(new RateDialogScene(menu));
		screen.run(1);
		tap(screen, "Rate");
		// "Rate" opens a store page other than CLASSIC_PAGE.
		assertEquals("android.intent.action.VIEW market://details?id=com.telralin.crossmecolor.premium", Menus.opened(screen));
		assertTrue(screen.top() instanceof ButtonsScene);
	}

	@Test
	public void adsDialogFromTheEighthLaunch() {
		Preferences.setIsFirstLaunch(app(), false);
		// Count 7 plus this launch is the eighth, which queues both dialogs.
		Preferences.setLaunchCount(app(), 7);
		Screen screen = Screen.start();
		// The rate dialog was queued first and is replaced, yet counts as shown.
		assertTrue(screen.top() instanceof AdsDialogScene);
		assertTrue(Preferences.getIsRateDialogShowed(app()));
		assertTrue(Preferences.getIsAdsDialogShowed(app()));

		tap(screen, "Later");
		assertTrue(screen.top() instanceof ButtonsScene);
		assertEquals(0, Preferences.getLaunchCount(app()));
		// "Later" clears only the ads flag; the rate flag set at this start stays.
		assertFalse(Preferences.getIsAdsDialogShowed(app()));

		BaseScene menu = screen.top();
		menu.showDialogScene(new AdsDialogScene(menu));
		screen.run(1);
		tap(screen, "No");
		assertTrue(screen.top() instanceof ButtonsScene);
		assertTrue(Preferences.getIsAdsDialogShowed(app()));
		assertNull(Menus.opened(screen));

		menu.showDialogScene(new AdsDialogScene(menu));
		screen.run(1);
		tap(screen, "Try it");
		assertEquals(CLASSIC_PAGE, Menus.opened(screen));
		assertTrue(screen.top() instanceof ButtonsScene);
	}

	@Test
	public void withTheClassicEditionTheMenuOffersItsRulesAndNoAds() {
		PackageInfo classic = new PackageInfo();
		classic.packageName = "com.telralin.crossme";
		// An installed package of this name, added through the shadow PackageManager, makes the
		// menu show "Rules" instead of "Get classic" and keeps the ads dialog from showing.
		shadowOf(app().getPackageManager()).installPackage(classic);
		Preferences.setIsFirstLaunch(app(), false);
		Preferences.setLaunchCount(app(), 7);
		Screen screen = Screen.start();
		// The ads dialog is only marked shown: the rate dialog queued before it stays.
		assertTrue(screen.top() instanceof RateDialogScene);
		assertTrue(Preferences.getIsAdsDialogShowed(app()));
		// Back closes the dialog only.
		screen.back();
		assertTrue(screen.top() instanceof ButtonsScene);
		// Back on a dialog returns to the menu without finishing the activity.
		assertFalse(screen.main.isFinishing());

		assertEquals(Arrays.asList("Play", "Tutorial", "Rules", "Settings"), screen.texts());
		tap(screen, "Rules");
		assertTrue(screen.top() instanceof RulesDialogScene);
		// The button row follows each page's height, so Next reaches every page and wraps.
		for (int page = 1; page <= 7; page++) {
			tap(screen, "Next");
			// page % 7 gives 1 to 6, then 0 on the seventh tap, so the rules have seven pages, 0
			// to 6, and Next wraps from the last back to the first.
			assertEquals(page % 7, Preferences.getCurrentRule(app()));
			IEntity row = Menus.button(screen, "Next").getParent();
			// The button row sits in a Rectangle whose child 3 is the scroll area and child 2 lies
			// below the row; the row must fit between the two.
			Rectangle paper = (Rectangle) row.getParent();
			IEntity scroll = paper.getChild(3);
			assertTrue(row.getY() >= scroll.getY() + ((Rectangle) scroll).getHeight());
			assertTrue(row.getY() + ((Rectangle) row).getHeight() <= paper.getChild(2).getY());
		}
		tap(screen, "OK");
		assertTrue(screen.top() instanceof ButtonsScene);
	}

	@Test
	public void playOpensTheLevelsAndTheirPagesAndBackWalksOut() {
		Preferences.setIsFirstLaunch(app(), false);
		// Ten puzzle ids are marked solved before the start; the list counts them as "Solved: 10"
		// under Level 1 and badges Warm-up as complete.
		for (int id : new int[] { 2, 189, 190, 191, 188, 192, 193, 7, 194, 0 }) Preferences.setSolved(app(), id, true);
		Screen screen = Screen.start();
		tap(screen, "Play");

		assertTrue(screen.top() instanceof LevelsScene);
		assertTrue(screen.texts().containsAll(Arrays.asList("Level 1", "Warm-up", "Difficulty: easy", "Solved: 10",
				"Level 2", "Garden", "Solved: 0", "Level 9", "Random puzzles", "Difficulty: different", "")));
		// After an update a level with more puzzles is new; a level with all solved is complete.
		IEntity warmUp = Menus.button(screen, "Warm-up"), garden = Menus.button(screen, "Garden");
		assertTrue(Menus.draws(warmUp, screen.main.loader.texComplete));
		assertFalse(Menus.draws(warmUp, screen.main.loader.texNew));
		assertTrue(Menus.draws(garden, screen.main.loader.texNew));

		tap(screen, "Garden");
		assertTrue(screen.top() instanceof CwScene);
		// Opening a level's puzzle list clears its new flag; index 1 is Level 2, Garden.
		assertFalse(Preferences.getCrosswordsHasNew(app(), 1));
		// Page 1 runs from #2.1 to #2.20, with "Premium" from #2.7, and page 2 from #2.21 to
		// #2.33; page button "1" starts pressed.
		assertTrue(screen.texts().containsAll(Arrays.asList("1", "2", "#2.1", "#2.6", "#2.7\nPremium", "#2.20\nPremium")));
		assertFalse(screen.texts().contains("#2.21\nPremium"));
		assertTrue(((Button) Menus.button(screen, "1")).isButtonPressed);
		tap(screen, "2");
		// The stored page is zero-based: button "2" stores 1.
		assertEquals(1, Preferences.getCwPage(app(), 1));
		assertTrue(screen.texts().containsAll(Arrays.asList("#2.21\nPremium", "#2.33\nPremium")));
		assertFalse(screen.texts().contains("#2.1"));

		screen.back();
		assertTrue(screen.top() instanceof LevelsScene);
		assertFalse(Menus.draws(Menus.button(screen, "Garden"), screen.main.loader.texNew));
		// The level opens again at its stored page.
		tap(screen, "Garden");
		assertTrue(screen.texts().contains("#2.21\nPremium"));
		screen.back();
		// One back leaves the puzzle list and a second leaves the levels; only a third, on the
		// menu, finishes the activity.
		screen.back();
		assertTrue(screen.top() instanceof ButtonsScene);
		assertFalse(screen.main.isFinishing());
		MenuScene menu = Menus.menu(screen);
		screen.back();
		assertTrue(screen.main.isFinishing());
		// Finishing tears the scenes down.
		screen.controller.pause();
		assertNull(menu.context);
		assertNull(menu.getChildScene());
	}

	@Test
	public void playWithALastGameContinuesIt() {
		Preferences.setIsFirstLaunch(app(), false);
		// A stored last game adds "New game" after "Play" and turns "Play" into continuing puzzle
		// 189.
		Preferences.setLastGame(app(), 189);
		Preferences.setCwScrollPosition(app(), 50f);
		Screen screen = Screen.start();
		assertEquals(Arrays.asList("Play", "New game", "Tutorial", "Get classic", "Settings"), screen.texts());

		tap(screen, "Play");
		screen.run(1);
		assertEquals(189, ((GameScene) screen.top()).crossword.id);
		// Continuing the game resets the stored scroll position of the puzzle list to 0.
		assertEquals(0f, Preferences.getCwScrollPosition(app()), 0);
	}

	@Test
	public void aTurnOfTheScreenRecentresTheMenu() {
		Screen screen = Screen.start();
		tap(screen, "Skip");
		MenuScene menu = Menus.menu(screen);
		Sprite logo = Menus.first(menu, Sprite.class);
		float logoLeft = logo.getX();

		// The qualifier turns the screen to landscape, 470 by 320 dp.
		screen.turn("w470dp-h320dp");
		// The menu keeps its width (the shorter side) and moves to the middle, and so does its page.
		assertEquals(470, screen.main.cameraWidth);
		// The menu keeps the shorter side, 320, as its width and is centred: (470 − 320) / 2 = 75.
		assertEquals(75, menu.x);
		assertEquals(320, menu.width);
		assertEquals(320, menu.height);
		assertEquals(logoLeft + 75, logo.getX(), 0);
		BaseScene page = screen.top();
		assertEquals(75, page.x);
		assertEquals(320, page.width);
		// The page starts at its own y under the menu's top part and fills the rest of the 320
		// height.
		assertEquals(320 - page.y, page.height);
		tap(screen, "Play");
		assertEquals(75, screen.top().x);

		screen.turn("w320dp-h470dp");
		assertEquals(0, menu.x);
		assertEquals(0, screen.top().x);
		// Back in portrait the offset is (320 − 320) / 2 = 0, and the page fills 470 minus its y.
		assertEquals(470 - screen.top().y, screen.top().height);
	}

	@Test
	public void pauseStopsTheMusicAndResumeKeepsTheScreen() {
		Screen screen = Screen.start();
		tap(screen, "Skip");
		tap(screen, "Play");
		BaseScene page = screen.top();
		List<String> texts = screen.texts();
		assertTrue(screen.main.music.isPlaying());

		screen.controller.pause();
		screen.run(1);
		assertFalse(screen.main.music.isPlaying());
		// The pause also clears FLAG_KEEP_SCREEN_ON on the window.
		assertEquals(0, screen.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		screen.controller.resume();
		screen.run(1);
		// Resume keeps the same scene instance on top with the same texts and sets the
		// keep-screen-on flag again.
		assertSame(page, screen.top());
		assertEquals(texts, screen.texts());
		assertTrue((screen.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
