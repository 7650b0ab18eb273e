// Stands in for Google Play Billing's Purchase (part of the stand-in client, which answers unpaid). A test builds a paid one from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public @interface PurchaseState {
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		json = new JSONObject(originalJson);
	}

	// The store's purchaseState 4 is a pending payment; any other state is a purchase
	public int getPurchaseState() {
		return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getQuantity() {
		return json.optInt("quantity", 1);
	}
}
