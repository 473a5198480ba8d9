package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the store's in-app billing service, the one an app binds to with the action
 * com.android.vending.billing.MarketBillingService.BIND. It plays a store where billing is
 * supported, nothing was ever bought and every purchase ends unpaid: its buy page, once opened,
 * answers that the user cancelled. Answers that come later are broadcast to the asking package.
 */
public class MarketBillingService extends Service {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private long lastRequestId;

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String packageName = request.getString("PACKAGE_NAME");
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", RESULT_OK);
			if ("REQUEST_PURCHASE".equals(method)) {
				long requestId = ++lastRequestId;
				response.putLong("REQUEST_ID", requestId);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(MarketBillingService.this,
						(int) requestId, responseCode(packageName, requestId, RESULT_USER_CANCELED),
						PendingIntent.FLAG_IMMUTABLE));
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				long requestId = ++lastRequestId;
				response.putLong("REQUEST_ID", requestId);
				// Nothing was bought, so no purchase state follows.
				sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
			} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
			return response;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private Intent responseCode(String packageName, long requestId, int responseCode) {
		return new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestId).putExtra("response_code", responseCode);
	}
}
