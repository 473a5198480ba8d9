/*
 * Walks the puzzle list through Screen, as a player taps, to reach two dialogs. openLocked taps
 * into a locked puzzle, with a store that holds the purchase until the test sends its answer as a
 * broadcast. Those tests check the waiting spinner, the disabled buttons, the unpaid outcome and
 * the list rebuilt after a paid outcome. choose saves puzzle id 2 as solved with cells, opens its
 * solved dialog and taps a choice. The last three tests read the game scene and Preferences to see
 * what each choice kept or cleared.
 */
package com.telralin.crossme.scenes;

import static com.telralin.crossme.scenes.Menus.app;
import static com.telralin.crossme.scenes.Menus.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.Screen;
import com.telralin.crossme.billing.Consts.PurchaseState;
import com.telralin.crossme.billing.Stores;
import com.telralin.crossme.scenes.dialogs.GameContinueDialogScene;
import com.telralin.crossme.scenes.dialogs.PurchaseDialogScene;
import com.telralin.crossme.scenes.dialogs.SolvedDialogScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.anddev.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialogs of the puzzle list: buying the locked puzzles, and the choices on a solved one.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * A store that takes the purchase and answers it later, when the test sends its answer.
	 */
	private static class LateStore extends IMarketBillingService.Stub {
		/**
		 * For a purchase the store only returns request id 1 and sends no broadcast, so the dialog
		 * stays waiting until answer() is called.
		 */
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) response.putLong("REQUEST_ID", 1);
			return response;
		}
	}

	private Screen openLocked(String page, String puzzle) {
		Preferences.setIsFirstLaunch(app(), false);
		Screen screen = Screen.start();
		// Put after the start, but before the Buy tap that makes the purchase request.
		Stores.put(new LateStore());
		tap(screen, "Play");
		tap(screen, "Garden");
		tap(screen, page);
		tap(screen, puzzle);
		assertTrue(screen.top() instanceof PurchaseDialogScene);
		return screen;
	}

	private static void answer(Screen screen, Intent answer) {
		// The package is set so that the broadcast goes only to this app's receivers.
		app().sendBroadcast(answer.setPackage(app().getPackageName()));
		screen.run(1);
	}

	@Test
	public void buyWaitsForTheStoreAndEndsUnpaidAndCancelCloses() {
		Screen screen = openLocked("1", "#2.7\nPremium");
		assertTrue(screen.texts().containsAll(Arrays.asList("Unlock all locked puzzles of every level with a single purchase.", "Buy", "Cancel")));
		IEntity row = Menus.button(screen, "Buy").getParent();
		// The spinner is the paper's last child; its visibility shows whether the dialog is
		// waiting on the store.
		IEntity paper = row.getParent(), spinner = paper.getChild(paper.getChildCount() - 1);
		// The Cancel position is taken now, while the button row is shown; the row is hidden once
		// Buy is tapped.
		float[] cancel = screen.toScreen(Menus.button(screen, "Cancel"));
		assertFalse(spinner.isVisible());

		tap(screen, "Buy");
		assertTrue(spinner.isVisible());
		assertFalse(row.isVisible());
		// The buttons are off while the store has the purchase.
		screen.tapAt(cancel[0], cancel[1]);
		assertTrue(screen.top() instanceof PurchaseDialogScene);

		// Answers request 1, the id LateStore returned, with a non-zero code; the purchase ends
		// unpaid, so the locked label stays.
		answer(screen, new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 1L).putExtra("response_code", 1));
		assertFalse(spinner.isVisible());
		assertTrue(row.isVisible());
		assertTrue(screen.texts().contains("#2.7\nPremium"));
		tap(screen, "Cancel");
		assertTrue(screen.top() instanceof CwScene);
	}

	@Test
	public void aPaidPurchaseReopensTheListAtItsPageWithAllOpen() {
		Screen screen = openLocked("2", "#2.21\nPremium");
		MenuScene menu = Menus.menu(screen);
		tap(screen, "Buy");
		answer(screen, Stores.purchaseState(app().getPackageName(), "1", PurchaseState.PURCHASED));
		screen.run(1);

		// A paid purchase replaces the menu scene rather than updating it, and the puzzle list is
		// opened again under the new menu.
		assertNotSame(menu, Menus.menu(screen));
		assertTrue(screen.top() instanceof CwScene);
		assertSame(Menus.menu(screen), screen.top().parent);
		// The list reopens at page 2, the page the purchase came from: #2.21 and #2.33 show
		// without the Premium label, and #2.1 does not show.
		assertTrue(screen.texts().containsAll(Arrays.asList("#2.21", "#2.33")));
		assertFalse(screen.texts().contains("#2.21\nPremium"));
		assertFalse(screen.texts().contains("#2.1"));
		assertTrue(screen.main.music.isPlaying());
		assertEquals(0f, screen.main.camera.getHUD().getChild(0).getAlpha(), 0);
	}

	/**
	 * Opens the solved dialog of puzzle #1.1 (id 2), which has saved cells, and taps the choice.
	 */
	private Screen choose(String choice) {
		Preferences.setIsFirstLaunch(app(), false);
		// The puzzle is marked solved, with cell 0 in state 0, every other cell in state 2 and
		// every colour set to 1.
		Preferences.setSolved(app(), 2, true);
		Preferences.setCrossword(app(), 2, cells(0, 2));
		Preferences.setCrosswordColor(app(), 2, cells(1, 1));
		Screen screen = Screen.start();
		tap(screen, "Play");
		tap(screen, "Warm-up");
		tap(screen, "#1.1");
		assertTrue(screen.top() instanceof SolvedDialogScene);
		assertTrue(screen.texts().contains("The puzzle Circle is already solved. What do you want to do?"));
		tap(screen, choice);
		screen.run(1);
		return screen;
	}

	/**
	 * Saved cells (states or colours) of puzzle id 2: a filled first cell, blank others.
	 */
	private static ArrayList<Integer> cells(int first, int others) {
		Crossword puzzle = CrossMe.cw.getCrossword(2);
		// The list holds one entry per cell, hBoxCount times vBoxCount.
		ArrayList<Integer> cells = new ArrayList<Integer>(Collections.nCopies(puzzle.hBoxCount * puzzle.vBoxCount, others));
		cells.set(0, first);
		return cells;
	}

	private static GameScene game(Screen screen) {
		// The game is opened as the root scene's child scene; the assert checks that it holds
		// puzzle id 2.
		BaseScene scene = Menus.root(screen).getChildScene();
		assertEquals(2, ((GameScene) scene).crossword.id);
		return (GameScene) scene;
	}

	@Test
	public void solveAgainOpensThePuzzleEmpty() {
		Screen screen = choose("Solve again");
		assertSame(game(screen), screen.top());
		// Solve again clears the solved flag, records id 2 as the last game and empties the saved
		// cells.
		assertFalse(Preferences.getSolved(app(), 2));
		assertEquals(2, Preferences.getLastGame(app()));
		assertTrue(Preferences.getCrossword(app(), 2).isEmpty());
	}

	@Test
	public void lookShowsTheSolvedPicture() {
		Screen screen = choose("Look");
		assertTrue(screen.top() instanceof GameContinueDialogScene);
		assertSame(game(screen), screen.top().parent);
		assertTrue(Preferences.getSolved(app(), 2));
		// Look opens the game with a continue dialog over it, keeps the puzzle solved and leaves
		// no last game (-1).
		assertEquals(-1, Preferences.getLastGame(app()));
	}

	@Test
	public void editOpensThePuzzleWithItsCells() {
		Screen screen = choose("Edit");
		assertSame(game(screen), screen.top());
		assertFalse(Preferences.getSolved(app(), 2));
		assertEquals(2, Preferences.getLastGame(app()));
		// Edit clears the solved flag but keeps the saved cells exactly as they were stored.
		assertEquals(cells(0, 2), Preferences.getCrossword(app(), 2));
	}
}
