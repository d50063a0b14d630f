/*
 * Stand-in for the store's licence library (LVL), which no registry here serves: the callback
 * that a licence check answers through.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
