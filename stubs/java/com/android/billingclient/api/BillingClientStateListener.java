// Stands in for Google Play Billing's BillingClientStateListener (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
