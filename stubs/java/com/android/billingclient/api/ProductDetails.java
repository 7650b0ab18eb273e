// Stands in for Google Play Billing's ProductDetails (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

public final class ProductDetails {
	private final String productId;

	ProductDetails(String productId) {
		this.productId = productId;
	}

	@Override
	public String toString() {
		return "ProductDetails{productId='" + productId + "'}";
	}
}
