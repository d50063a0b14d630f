/*
 * Stand-in for the store's licence library (LVL) and its licence server, which can't be had
 * here. The server always refuses: every check answers dontAllow with the store's "not licensed"
 * code, 561 (0x231).
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	private static final int NOT_LICENSED = 0x231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
