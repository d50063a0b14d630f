/*
 * Keeps, in static fields shared by all callers, the billing service passed to connect and the
 * handler passed to setCompletedHandler. requestPurchase asks the service for a product, stores
 * the answer as latestPurchase, then posts empty message 0 to the handler.
 */
package com.torririo.civilwarmk_free;

import android.content.Context;
import android.os.Handler;

import com.android.vending.billing.MarketBillingService;

/**
 * Asks the store's billing service, once BillingService has connected it, and hands each answer
 * to the completed handler.
 */
public class BillingHelper {
	private static MarketBillingService mService;
	private static Handler mCompletedHandler;

	public static Purchase latestPurchase;

	static void connect(MarketBillingService service) {
		mService = service;
	}

	public static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return mService != null && mService.checkBillingSupported();
	}

	public static void requestPurchase(Context context, String productId) {
		// Both static fields must be set before this runs; with no service connected the call
		// throws a NullPointerException, which a check of isBillingSupported lets callers avoid.
		latestPurchase = new Purchase(productId, mService.requestPurchase(productId));
		mCompletedHandler.sendEmptyMessage(0);
	}

	public static class Purchase {
		public final String productId;
		public final int purchaseState;

		Purchase(String productId, int purchaseState) {
			this.productId = productId;
			this.purchaseState = purchaseState;
		}

		public boolean isPurchased() {
			return purchaseState == MarketBillingService.PURCHASED;
		}
	}
}
