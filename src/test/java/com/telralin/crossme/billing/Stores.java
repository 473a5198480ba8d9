package com.telralin.crossme.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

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
	 * Any store's binder, such as a test's own store that answers paid.
	 */
	public static void put(IBinder store) {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store);
	}
}
