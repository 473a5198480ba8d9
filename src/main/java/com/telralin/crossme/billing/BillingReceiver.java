package com.telralin.crossme.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telralin.crossme.billing.Consts.PurchaseState;
import com.telralin.crossme.billing.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the store's later broadcasts (declared in the manifest, so they arrive while no
 * BillingService is bound): a request's response code, and the states of orders.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			BillingService.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
					ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(context, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
	}

	/**
	 * The signed data is a JSON object whose "orders" array holds one entry per order. Its
	 * signature is not checked.
	 */
	private void purchaseStateChanged(Context context, String signedData) {
		try {
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(context, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			Log.w("BillingReceiver", "bad purchase data", e);
		}
	}
}
