package com.raltanix.jita;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class SplashNoticeRunnable implements Runnable {

	private SplashActivity activity;

	SplashNoticeRunnable(final SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// A valid license skips the notice and reveals the start button instead.
		if (!SplashActivity.isLicenseValid()) {
			// Show the notice only if the user hasn't already dismissed this or a later notice
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
			// The stored count defaults to 0, so with no record the notice shows whenever
			// retryLimit is above 0.
			if (SplashActivity.retryLimit > prefs.getInt("DismissedNoticeNo", 0)) {
				try {
					this.activity.showDialog(0);
				} catch (Exception ex) {
					ex.printStackTrace();

					// Something is wrong with dialog display; use default behavior
					this.activity.openStrumActivity();
				}
			} else {
				// Notice already dismissed; use default behavior
				this.activity.openStrumActivity();
			}
		} else {
			this.activity.startButton.setVisibility(View.VISIBLE);
		}
	}
}
