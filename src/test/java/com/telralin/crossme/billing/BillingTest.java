package com.telralin.crossme.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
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
		ResponseHandler.register(observer);
	}

	@After
	public void tearDown() {
		ResponseHandler.unregister(observer);
		billing.unbind();
	}

	@Test
	public void purchaseWithTheStandInStoreStaysUnpaid() {
		Stores.putUnpaid();
		assertTrue(billing.checkBillingSupported());
		assertTrue(billing.requestPurchase("premium", null));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("supported true", "premium RESULT_USER_CANCELED"), answers);
		assertFalse(BillingUtils.isPurchased(app, "premium"));
		assertOpened(false);
	}

	@Test
	public void paidPurchaseIsRecordedAndOpensEveryPuzzle() {
		Stores.put(new PaidStore());
		billing.requestPurchase("premium", null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("premium RESULT_OK", "premium PURCHASED 1"), answers);
		assertTrue(BillingUtils.isPurchased(app, "premium"));
		assertOpened(true);

		// The store refunds that order: the catalogue closes again.
		app.sendBroadcast(purchaseState(app.getPackageName(), "order-2", PurchaseState.REFUNDED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BillingUtils.isPurchased(app, "premium"));
		assertOpened(false);
	}

	@Test
	public void transactionsAreRestoredOnce() {
		Stores.put(new PaidStore());
		assertFalse(BillingUtils.getInitialized(app));
		// As Main.checkPacks does.
		billing.restoreTransactionsOnly();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("supported true", "premium PURCHASED 1", "restore RESULT_OK"), answers);
		assertTrue(BillingUtils.getInitialized(app));
		assertTrue(BillingUtils.isPurchased(app, "premium"));
		assertOpened(true);
	}

	@Test
	public void withoutStoreBillingIsUnavailable() {
		billing.checkBillingSupported();
		billing.requestPurchase("premium", null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("supported false", "premium RESULT_SERVICE_UNAVAILABLE"), answers);
	}

	/**
	 * Without premium only level 0 and six level-1 puzzles are open.
	 */
	private void assertOpened(boolean all) {
		List<Integer> free = Arrays.asList(9, 71, 84, 5, 15, 8);
		for (Crossword cw : CrossMe.cw.getAllCrosswords()) {
			boolean opened = all || cw.level == Crossword.LEVEL_FREE || free.contains(cw.id);
			assertEquals("puzzle " + cw.id, opened, CrossMe.cw.isCrosswordOpened(cw.id));
		}
	}

	private static Intent purchaseState(String packageName, String orderId, PurchaseState purchaseState) {
		String order = "{\"orderId\":\"" + orderId + "\",\"productId\":\"premium\",\"purchaseState\":"
				+ purchaseState.ordinal() + ",\"purchaseTime\":1}";
		return new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName)
				.putExtra(Consts.INAPP_SIGNED_DATA, "{\"orders\":[" + order + "]}");
	}

	/**
	 * A store of the tests alone: it holds an earlier order of "premium", and every purchase is
	 * paid on its buy page.
	 */
	private class PaidStore extends IMarketBillingService.Stub {

		private long lastRequestId;

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString(Consts.BILLING_REQUEST_METHOD);
			String packageName = request.getString(Consts.BILLING_REQUEST_PACKAGE_NAME);
			Bundle response = new Bundle();
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, 0);
			if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
				long requestId = ++lastRequestId;
				response.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
				if ("REQUEST_PURCHASE".equals(method)) {
					response.putParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT, PendingIntent.getBroadcast(app, 0,
							purchaseState(packageName, "order-2", PurchaseState.PURCHASED), PendingIntent.FLAG_IMMUTABLE));
				} else {
					app.sendBroadcast(purchaseState(packageName, "order-1", PurchaseState.PURCHASED));
				}
				app.sendBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE).setPackage(packageName)
						.putExtra(Consts.INAPP_REQUEST_ID, requestId).putExtra(Consts.INAPP_RESPONSE_CODE, 0));
			}
			return response;
		}
	}
}
