package com.telralin.crossme.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.telralin.crossme.billing.Consts.ResponseCode;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the store's billing service: binds to it by intent and sends it requests as Bundles.
 * The store answers each request at once; a request that gets a request id has its final response
 * code broadcast later, which BillingReceiver hands to checkResponseCode. Answers go to the
 * observer through ResponseHandler.
 */
public class BillingService implements ServiceConnection {

	private static final String TAG = "BillingService";

	/**
	 * Requests the store took, by its request id, until their response code arrives.
	 */
	private static Map<Long, BillingRequest> sentRequests = new ConcurrentHashMap<Long, BillingRequest>();

	private Context context;
	private IMarketBillingService service;
	private boolean bound;
	private LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	abstract class BillingRequest {

		private String method;

		BillingRequest(String method) {
			this.method = method;
		}

		/**
		 * Sends the request now, or once the store is bound. False if the store can't be bound.
		 */
		boolean runRequest() {
			if (service != null) {
				send();
				return true;
			}
			if (bindToMarketBillingService()) {
				pendingRequests.add(this);
				return true;
			}
			return false;
		}

		void send() {
			ResponseCode responseCode = ResponseCode.RESULT_SERVICE_UNAVAILABLE;
			if (service != null) {
				Bundle request = new Bundle();
				request.putString(Consts.BILLING_REQUEST_METHOD, method);
				request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
				request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
				addParams(request);
				try {
					Bundle response = service.sendBillingRequest(request);
					responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
					if (response.containsKey(Consts.BILLING_RESPONSE_REQUEST_ID)) {
						sentRequests.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), this);
						requestSent(response);
						return;
					}
				} catch (RemoteException e) {
					Log.w(TAG, "billing service failed", e);
				}
			}
			responseCodeReceived(responseCode);
		}

		protected void addParams(Bundle request) {
		}

		protected void requestSent(Bundle response) {
		}

		protected abstract void responseCodeReceived(ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {

		private boolean restore;

		CheckBillingSupported(boolean restore) {
			super("CHECK_BILLING_SUPPORTED");
			this.restore = restore;
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			boolean supported = responseCode == ResponseCode.RESULT_OK;
			ResponseHandler.checkBillingSupportedResponse(supported);
			if (supported && restore) {
				new RestoreTransactions().runRequest();
			}
		}
	}

	public class RequestPurchase extends BillingRequest {

		public final String mProductId;
		private String developerPayload;

		RequestPurchase(String productId, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = productId;
			this.developerPayload = developerPayload;
		}

		@Override
		protected void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (developerPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
			}
		}

		@Override
		protected void requestSent(Bundle response) {
			// The store's buy page, where the user pays or cancels.
			PendingIntent buyPage = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			ResponseHandler.buyPageIntentResponse(buyPage);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {

		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			if (responseCode == ResponseCode.RESULT_OK) {
				BillingUtils.setInitialized(context);
			}
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported(false).runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * For a caller with no observer to wait for onBillingSupported (Main at start-up): restores
	 * transactions once the store says billing is supported.
	 */
	public void restoreTransactionsOnly() {
		new CheckBillingSupported(true).runRequest();
	}

	public void unbind() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	/**
	 * The store's later answer to a request it took.
	 */
	static void checkResponseCode(long requestId, ResponseCode responseCode) {
		BillingRequest request = sentRequests.remove(requestId);
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	private boolean bindToMarketBillingService() {
		if (!bound) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		return bound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IMarketBillingService.Stub.asInterface(binder);
		// Without a store (a null binder) each request is answered RESULT_SERVICE_UNAVAILABLE.
		while (!pendingRequests.isEmpty()) {
			pendingRequests.removeFirst().send();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
