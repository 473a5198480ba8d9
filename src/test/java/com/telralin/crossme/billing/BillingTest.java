/*
 * Drives BillingService against the store binders that Stores puts in place, and records every
 * PurchaseObserver callback as a string. Each test compares the full ordered list of answers in
 * one assert, then checks what BillingUtils stored and which puzzles CrossMe.cw opens. setUp opens
 * the catalogue, gives the service its context and registers the observer before any request;
 * tearDown undoes this. Answers arrive through broadcasts and handler posts, so each test idles
 * the main Looper before it asserts.
 */
package com.telralin.crossme.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.billing.BillingService.RequestPurchase;
import com.telralin.crossme.billing.BillingService.RestoreTransactions;
import com.telralin.crossme.billing.Consts.PurchaseState;
import com.telralin.crossme.billing.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> answers = new ArrayList<String>();
	private final BillingService billing = new BillingService();

	/**
	 * Each callback appends a short line, so the order in which the answers came is kept for the
	 * assert.
	 */
	private final PurchaseObserver observer = new PurchaseObserver(app, new Handler(Looper.getMainLooper())) {
		@Override
		public void onBillingSupported(boolean supported) {
			answers.add("supported " + supported);
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			answers.add(itemId + " " + purchaseState + " " + quantity);
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
			answers.add(request.mProductId + " " + responseCode);
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
			answers.add("restore " + responseCode);
		}
	};

	@Before
	public void setUp() {
		// As Main.onCreate does.
		CrossMe.cw.updateOpenedCws();
		billing.setContext(app);
		// Registered so that ResponseHandler passes the store's answers to this observer.
		ResponseHandler.register(observer);
	}

	@After
	public void tearDown() {
		// Undoes setUp: the observer leaves ResponseHandler and the service binding is released.
		ResponseHandler.unregister(observer);
		billing.unbind();
	}

	@Test
	public void purchaseWithTheStandInStoreStaysUnpaid() {
		Stores.putUnpaid();
		// The true results only say that the requests were sent; their answers wait on the Looper
		// until idle runs them.
		assertTrue(billing.checkBillingSupported());
		assertTrue(billing.requestPurchase("premium", null));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("supported true", "premium RESULT_USER_CANCELED"), answers);
		assertFalse(BillingUtils.isPurchased(app, "premium"));
		assertOpened(false);
	}

	@Test
	public void paidPurchaseIsRecordedAndOpensEveryPuzzle() {
		Stores.putPaid();
		// PaidStore answers with a buy intent that broadcasts PURCHASED for order-2; per the
		// assert, the response code arrives before that purchase state.
		billing.requestPurchase("premium", null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("premium RESULT_OK", "premium PURCHASED 1"), answers);
		assertTrue(BillingUtils.isPurchased(app, "premium"));
		assertOpened(true);

		// The store refunds that order: the catalogue closes again.
		app.sendBroadcast(Stores.purchaseState(app.getPackageName(), "order-2", PurchaseState.REFUNDED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BillingUtils.isPurchased(app, "premium"));
		assertOpened(false);
	}

	@Test
	public void transactionsAreRestoredOnce() {
		Stores.putPaid();
		// Before the restore nothing is marked initialized; the restore sets the mark once it
		// answers.
		assertFalse(BillingUtils.getInitialized(app));
		// As Main.checkPacks does.
		billing.restoreTransactionsOnly();
		shadowOf(Looper.getMainLooper()).idle();

		// PaidStore broadcasts the earlier order-1 as purchased before its response code, so the
		// purchase state precedes "restore RESULT_OK".
		assertEquals(Arrays.asList("supported true", "premium PURCHASED 1", "restore RESULT_OK"), answers);
		assertTrue(BillingUtils.getInitialized(app));
		assertTrue(BillingUtils.isPurchased(app, "premium"));
		assertOpened(true);
	}

	@Test
	public void withoutStoreBillingIsUnavailable() {
		// No store is put here, so the bind gets a null binder, which the app takes as no store.
		billing.checkBillingSupported();
		billing.requestPurchase("premium", null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("supported false", "premium RESULT_SERVICE_UNAVAILABLE"), answers);
	}

	/**
	 * Without premium only level 0 and six level-1 puzzles are open.
	 */
	private void assertOpened(boolean all) {
		// These are the level-1 ids that stay open without premium; every other puzzle outside
		// LEVEL_FREE must follow the premium state.
		List<Integer> free = Arrays.asList(9, 71, 84, 5, 15, 8);
		for (Crossword cw : CrossMe.cw.getAllCrosswords()) {
			boolean opened = all || cw.level == Crossword.LEVEL_FREE || free.contains(cw.id);
			assertEquals("puzzle " + cw.id, opened, CrossMe.cw.isCrosswordOpened(cw.id));
		}
	}
}
