package com.telralin.crossme.billing;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Answers from what the billing code recorded: the store's reported purchases, and whether
 * transactions were restored.
 */
public class BillingUtils {

	private static final String INITIALIZED = "BillingInitialized";

	public static boolean isPurchased(Context context, String sku) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		boolean purchased = db.getQuantity(sku) > 0;
		db.close();
		return purchased;
	}

	/**
	 * True once the store restored this user's transactions.
	 */
	public static boolean getInitialized(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INITIALIZED, false);
	}

	static void setInitialized(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(INITIALIZED, true).commit();
	}
}
