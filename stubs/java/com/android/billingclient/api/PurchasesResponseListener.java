// Stands in for Google Play Billing's PurchasesResponseListener (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
