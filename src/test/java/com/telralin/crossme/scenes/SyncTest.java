package com.telralin.crossme.scenes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Screen;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Sync;

import example.sync.gamesaver.SaveServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings → Sync against the save server's stand-in, which the JVM's HTTP proxy settings put
 * behind the app's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private static final String SYNCED = "Your puzzles are synchronized.";
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort" };

	private final Context context = RuntimeEnvironment.getApplication();
	private final String[] saved = new String[PROXY.length];
	private SaveServer server;
	private Screen screen;
	private int toasts;

	@Before
	public void setUp() throws Exception {
		server = new SaveServer(0);
		for (int i = 0; i < PROXY.length; i++) saved[i] = System.getProperty(PROXY[i]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
		for (int i = 0; i < PROXY.length; i++) {
			if (saved[i] == null) System.clearProperty(PROXY[i]);
			else System.setProperty(PROXY[i], saved[i]);
		}
	}

	@Test
	public void syncWithoutIdMakesStoresAndShowsOne() throws Exception {
		openSync();
		await("the sync page", () -> screen.top() instanceof SyncScene);

		String id = Preferences.getSyncId(context);
		assertEquals(6, id.length());
		assertTrue(screen.texts().contains(id));
		assertTrue(screen.shows("Sync puzzles"));
		assertTrue(screen.shows("Enter ID"));
	}

	@Test
	public void progressReachesASecondInstallThatEntersTheId() throws Exception {
		// the first install
		progress(2, true, 100, 5, 5, 126);
		progress(189, false, 200, 127, 3);
		progress(190, true, 300, 1);
		progress(191, false, 300, 2);
		progress(192, false, 300, 3);
		openSync();
		await("the sync page", () -> screen.top() instanceof SyncScene);
		String id = Preferences.getSyncId(context);
		synchronize("Sync puzzles", SYNCED);

		// a fresh second install, with its own work on some of them and 2 open
		screen.controller.pause().stop().destroy();
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		progress(2, false, 500, 126, 126, 126);
		progress(189, false, 50, 1, 1);
		progress(190, true, 400, 4);
		progress(191, true, 10, 6);
		progress(192, false, 900, 7);
		Preferences.setLastGame(context, 2);
		openSync();
		await("the sync page", () -> screen.top() instanceof SyncScene);
		tap("Enter ID");
		for (char c : id.toCharArray()) key(c);
		synchronize("OK", SYNCED);

		assertEquals(id, Preferences.getSyncId(context));
		assertTrue(screen.texts().contains(id));
		// a solved puzzle wins, else the newer one
		assertPuzzle(2, true, 100, 5, 5, 126);
		assertPuzzle(189, false, 200, 127, 3);
		assertPuzzle(190, true, 400, 4);
		assertPuzzle(191, true, 10, 6);
		assertPuzzle(192, false, 900, 7);
		assertEquals(-1, Preferences.getLastGame(context));
	}

	@Test
	public void idShorterThanSixIsRefused() throws Exception {
		Preferences.setSyncId(context, "a1b2c3");
		openSync();
		tap("Enter ID");
		key('1');
		key('2');
		key('3');
		toasts = ShadowToast.shownToastCount();
		tap("OK");

		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("The ID must have 6 characters.", ShadowToast.getTextOfLatestToast());
		assertEquals("a1b2c3", Preferences.getSyncId(context));
		assertTrue(screen.shows("a1b2c3"));
		assertTrue(screen.shows("123"));

		// the id takes six characters, no more
		for (char c : "4567".toCharArray()) key(c);
		tap("OK");
		assertEquals("123456", Preferences.getSyncId(context));
	}

	@Test
	public void aPuzzleThatCannotBeTakenFailsTheSyncAndKeepsTheServersCopy() throws Exception {
		Preferences.setSyncId(context, "a1b2c3");
		String url = Sync.getSaveSyncUrl("a1b2c3", Sync.getSyncAppId());
		// puzzle 189 comes without its cells
		String saved = "{\"2\":{\"solved\":true,\"changed\":100,\"data\":\"\\u0005\"},\"189\":{\"solved\":false,\"changed\":300}}";
		assertEquals(Sync.SYNC_ERROR_NONE, Sync.writeStringToServer(saved, url));
		progress(189, false, 200, 127, 3);
		openSync();
		await("the sync page", () -> screen.top() instanceof SyncScene);
		synchronize("Sync puzzles", "Synchronization failed. Please try again later.");

		assertEquals(saved, Sync.readStringFromServer(Sync.getLoadSyncUrl("a1b2c3", Sync.getSyncAppId())));
		assertPuzzle(2, true, 100, 5);
		assertPuzzle(189, false, 200, 127, 3);
	}

	@Test
	public void withTheServerDownFailureShowsAndNothingIsLost() throws Exception {
		server.stop();
		progress(189, false, 200, 127, 3);
		openSync();
		awaitToast("Could not get a sync ID. Please check your Internet connection.");
		assertNull(Preferences.getSyncId(context));
		assertTrue(screen.shows("Sync"));

		Preferences.setSyncId(context, "a1b2c3");
		tap("Sync");
		synchronize("Sync puzzles", "Synchronization failed. Please try again later.");
		assertEquals("a1b2c3", Preferences.getSyncId(context));
		assertPuzzle(189, false, 200, 127, 3);
	}

	/**
	 * Starts the game and taps Settings, then Sync.
	 */
	private void openSync() {
		screen = Screen.start();
		tap("Skip");
		tap("Settings");
		toasts = ShadowToast.shownToastCount();
		tap("Sync");
	}

	private void tap(String string) {
		Menus.tap(screen, string);
	}

	/**
	 * Taps a key of the keypad: Screen.tap takes the last text that shows the symbol, the key's,
	 * not the typed id above the keys.
	 */
	private void key(char symbol) {
		screen.tap(String.valueOf(symbol));
	}

	/**
	 * Taps the button that starts a sync, waits for the dialog to leave and checks its toast.
	 */
	private void synchronize(String button, String toast) throws Exception {
		toasts = ShadowToast.shownToastCount();
		tap(button);
		await("a sync", () -> ShadowToast.shownToastCount() > toasts && screen.top() instanceof SyncScene);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private void awaitToast(String text) throws Exception {
		await(text, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The sync runs on a worker thread: the main Looper advances until it is done (20 s at most),
	 * then a second more for the dialog to leave.
	 */
	private void await(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("no " + what + " on " + screen.texts());
			screen.run(0.1);
			Thread.sleep(10);
		}
		screen.run(1);
	}

	private void progress(int id, boolean solved, long changed, int... cells) {
		CrossMe.cw.savePuzzle(id, bytes(cells));
		Preferences.setSolved(context, id, solved);
		Preferences.setChanged(context, id, changed);
	}

	private void assertPuzzle(int id, boolean solved, long changed, int... cells) {
		assertArrayEquals("puzzle " + id, bytes(cells), CrossMe.cw.loadPuzzle(id));
		assertEquals(solved, Preferences.getSolved(context, id));
		assertEquals(changed, Preferences.getChanged(context, id));
	}

	private static byte[] bytes(int... cells) {
		byte[] bytes = new byte[cells.length];
		for (int i = 0; i < cells.length; i++) bytes[i] = (byte) cells[i];
		return bytes;
	}
}
