// Stands in for Google Play Billing's PurchasesUpdatedListener (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
