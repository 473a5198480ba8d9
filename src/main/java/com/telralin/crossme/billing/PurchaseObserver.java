/*
 * Abstract receiver of billing answers: subclasses implement the four callbacks, which
 * ResponseHandler posts to the handler field, so they run on that Handler's thread. The context is
 * used only to launch the store's buy page from a PendingIntent.
 */
package com.telralin.crossme.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.telralin.crossme.billing.BillingService.RequestPurchase;
import com.telralin.crossme.billing.BillingService.RestoreTransactions;
import com.telralin.crossme.billing.Consts.PurchaseState;
import com.telralin.crossme.billing.Consts.ResponseCode;

/**
 * Gets the store's answers, on its Handler's thread, once registered with ResponseHandler. Its
 * context opens the store's buy page.
 */
public abstract class PurchaseObserver {

	private Context context;
	Handler handler;

	public PurchaseObserver(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent buyPage) {
		try {
			// Runs on the caller's thread, not through the handler; a failed send is only logged,
			// and no callback reports it.
			context.startIntentSender(buyPage.getIntentSender(), null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.w("PurchaseObserver", "buy page failed", e);
		}
	}
}
