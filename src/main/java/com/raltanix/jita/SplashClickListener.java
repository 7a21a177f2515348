/*
 * Forwards a click on the splash screen to openStrumActivity.
 */
package com.raltanix.jita;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {

	private SplashActivity activity;

	SplashClickListener(final SplashActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.openStrumActivity();
	}
}
