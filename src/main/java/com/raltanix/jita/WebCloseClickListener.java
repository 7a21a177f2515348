/*
 * Finishes the held web activity when the attached view is clicked.
 */
package com.raltanix.jita;

import android.view.View;

final class WebCloseClickListener implements View.OnClickListener {

	private WebActivity activity;

	WebCloseClickListener(final WebActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.finish();
	}
}
