package com.telralin.crossme.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;
import com.telralin.crossme.billing.Consts.PurchaseState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts a store where the app binds for billing. Robolectric starts no service on bindService: it
 * hands the app the binder set here for the app's bind intent (with none set, a null binder, which
 * the app takes as no store). Call it before the app binds.
 */
public final class Stores {

	private Stores() {
	}

	/**
	 * The stand-in store, which answers unpaid.
	 */
	public static void putUnpaid() {
		put(Robolectric.setupService(MarketBillingService.class).onBind(null));
	}

	/**
	 * A store of the tests alone, which answers paid.
	 */
	public static void putPaid() {
		put(new PaidStore());
	}

	/**
	 * Any store's binder, such as a test's own store.
	 */
	public static void put(IBinder store) {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store);
	}

	/**
	 * The store's broadcast of a change of an order of "premium".
	 */
	public static Intent purchaseState(String packageName, String orderId, PurchaseState purchaseState) {
		String order = "{\"orderId\":\"" + orderId + "\",\"productId\":\"premium\",\"purchaseState\":"
				+ purchaseState.ordinal() + ",\"purchaseTime\":1}";
		return new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName)
				.putExtra(Consts.INAPP_SIGNED_DATA, "{\"orders\":[" + order + "]}");
	}

	/**
	 * It holds an earlier order of "premium" (restored), and every purchase is paid on its buy page.
	 */
	private static class PaidStore extends IMarketBillingService.Stub {

		private final Application app = RuntimeEnvironment.getApplication();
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
