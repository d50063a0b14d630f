/*
 * Stand-in for the store's in-app billing service, which can't be had here. Billing is
 * supported, and every purchase answers unpaid (CANCELED); only a test's own call to
 * setPurchaseAnswer makes it answer PURCHASED.
 */
package com.android.vending.billing;

public class MarketBillingService {

	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	private static int purchaseAnswer = CANCELED;

	/** For tests only. */
	public static void setPurchaseAnswer(int purchaseState) {
		purchaseAnswer = purchaseState;
	}

	public boolean checkBillingSupported() {
		return true;
	}

	public int requestPurchase(String productId) {
		return purchaseAnswer;
	}
}
