// Stands in for Google Play Billing's BillingClient, answering unpaid: setup, queries and consume answer OK, and every purchase flow ends USER_CANCELED with no purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public @interface ProductType {
		String INAPP = "inapp";
	}

	// Listeners are called later on the main thread, as the real client does
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		/**
		 * Builds without checks, whereas the real Builder.build throws IllegalArgumentException
		 * when no listener was set or pending purchases were not enabled.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	public void startConnection(BillingClientStateListener l) {
		handler.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	/**
	 * Does nothing here, while the real client closes its connection to the billing service.
	 */
	public void endConnection() {
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) {
			details.add(new ProductDetails(p.productId));
		}
		handler.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Nobody pays: the flow starts, then the user cancels
		handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		handler.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		handler.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
	}
}
