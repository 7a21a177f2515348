/*
 * Finishes the activity's activityContext on click without setting any result.
 */
package com.raltanix.jita;

import android.view.View;

final class MobirooCloseClickListener implements View.OnClickListener {

	private MobirooActivity activity;

	MobirooCloseClickListener(final MobirooActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.activityContext.finish();
	}
}
