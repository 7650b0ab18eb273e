// Stands in for Google Play Billing's ProductDetailsResponseListener (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
