/*
 * Upgrade screen that shows its layout and gives the buy and market buttons their own click
 * listeners, built with this activity and the application context.
 */
package com.raltanix.jita;

import android.os.Bundle;

/** 升级画面: 购买正版或前往电子市场。 */
public class UpgradeActivity extends CrashHandledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		findViewById(R.id.buy_btn).setOnClickListener(new BuyClickListener(this, getApplicationContext()));
		findViewById(R.id.market_btn).setOnClickListener(new MarketClickListener(this, getApplicationContext()));
	}
}
