/*
 * Stand-in for the store's licence library (LVL): the policy that a licence check is made with.
 * The stand-in licence server refuses every check, so there is no answer for it to keep.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
