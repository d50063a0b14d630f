package com.torririo.civilwarmk_free;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

/**
 * Started by Main: while it lives, BillingHelper is connected to the store's billing service.
 */
public class BillingService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		BillingHelper.connect(new MarketBillingService());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		BillingHelper.connect(null);
		super.onDestroy();
	}
}
