/*
 * Opens the store page through the expired screen's openMarketPage when its OK button is pressed.
 */
package com.raltanix.jita;

import android.view.View;

final class ExpiredOkListener implements View.OnClickListener {

	private ExpiredActivity activity;

	ExpiredOkListener(final ExpiredActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.openMarketPage();
	}
}
