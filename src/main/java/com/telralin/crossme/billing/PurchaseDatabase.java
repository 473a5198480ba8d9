/*
 * Keeps one SQLite row per order id in a table the nested helper creates the first time the
 * database is opened. updatePurchase writes an order's latest state, and getQuantity counts that
 * product's rows whose state is the PURCHASED ordinal. Each instance opens a writable database in
 * its constructor, so callers close it when done, as BillingUtils and ResponseHandler do.
 */
package com.telralin.crossme.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telralin.crossme.billing.Consts.PurchaseState;

/**
 * The orders the store reported, one row per order with its latest state.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_TABLE = "purchases";

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * A later state of the same order (a refund) replaces the earlier one.
	 */
	void updatePurchase(String orderId, String productId, PurchaseState purchaseState, long purchaseTime,
			String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		// The state is stored as the enum's ordinal, and getQuantity matches on the same ordinal,
		// so reordering PurchaseState would change what stored rows mean.
		values.put("state", purchaseState.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// replace inserts the row, or deletes and reinserts it when this _id already exists. A
		// purchase and then a refund of order A leave one row with state 2, and getQuantity drops
		// from 1 to 0.
		db.replace(PURCHASE_TABLE, null, values);
	}

	/**
	 * How many orders of the product stand as purchased.
	 */
	int getQuantity(String productId) {
		return (int) DatabaseUtils.queryNumEntries(db, PURCHASE_TABLE, "productId = ? AND state = ?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, "
					+ "state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
