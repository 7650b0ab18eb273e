// Stands in for Google Play Billing's ConsumeResponseListener (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
