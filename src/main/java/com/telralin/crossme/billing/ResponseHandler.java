/*
 * Static relay between the billing code and at most one registered PurchaseObserver. Registration
 * and lookup are synchronized on the class. Each relay method reads the observer once and posts
 * the callback to its Handler, so a callback already posted still runs if the observer unregisters
 * meanwhile. purchaseResponse writes the order and reads the product's count before it notifies.
 * With no observer, answers are dropped, but purchase states are still recorded.
 */
package com.telralin.crossme.billing;

import android.app.PendingIntent;
import android.content.Context;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.billing.BillingService.RequestPurchase;
import com.telralin.crossme.billing.BillingService.RestoreTransactions;
import com.telralin.crossme.billing.Consts.PurchaseState;
import com.telralin.crossme.billing.Consts.ResponseCode;

/**
 * Hands the store's answers to the registered observer, on the observer's Handler. A purchase
 * state is recorded first, whether an observer is registered or not.
 */
public class ResponseHandler {

	private static PurchaseObserver purchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// A new registration replaces any earlier observer without telling it.
		purchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the current observer is cleared, so a late unregister does not remove an observer
		// registered after it.
		if (purchaseObserver == observer) {
			purchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver getObserver() {
		return purchaseObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = getObserver();
		if (observer != null) {
			observer.handler.post(new Runnable() {
				@Override
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static void buyPageIntentResponse(PendingIntent buyPage) {
		PurchaseObserver observer = getObserver();
		// Starts the buy page directly rather than posting it; a null intent or a missing observer
		// drops it.
		if (observer != null && buyPage != null) {
			observer.startBuyPageActivity(buyPage);
		}
	}

	static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = getObserver();
		if (observer != null) {
			observer.handler.post(new Runnable() {
				@Override
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = getObserver();
		if (observer != null) {
			observer.handler.post(new Runnable() {
				@Override
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * Records the order's state, opens or closes the catalogue to match, then tells the observer.
	 */
	static void purchaseResponse(Context context, final PurchaseState purchaseState, final String productId,
			String orderId, final long purchaseTime, final String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		// Read after the write, so the count includes this order's new state; a refund of the only
		// order reports 0.
		final int quantity = db.getQuantity(productId);
		db.close();

		CrossMe.cw.updateOpenedCws();

		final PurchaseObserver observer = getObserver();
		if (observer != null) {
			observer.handler.post(new Runnable() {
				@Override
				public void run() {
					observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
