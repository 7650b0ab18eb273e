// Stands in for Google Play Billing's BillingResult (part of the stand-in client, which answers unpaid).
package com.android.billingclient.api;

public final class BillingResult {
	private int responseCode;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private int responseCode;

		public Builder setResponseCode(int responseCode) {
			this.responseCode = responseCode;
			return this;
		}

		public BillingResult build() {
			BillingResult r = new BillingResult();
			r.responseCode = responseCode;
			return r;
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return "";
	}
}
