/*
 * Stand-in for the store's licence library (LVL): the obfuscator that the policy would keep its
 * answers with. The stand-in licence server gives none to keep.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
