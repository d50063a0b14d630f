/*
 * Stand-in for the Tapjoy ad SDK, which can't be had here: the connect request is only logged
 * (when logging is on); no ad server is reached.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyLog.i("TapjoyConnect", "requestTapjoyConnect: " + context.getPackageName() + ", appId " + appId);
	}
}
