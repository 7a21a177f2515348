/*
 * Closes the expired screen when its close button is pressed, without opening anything else.
 */
package com.raltanix.jita;

import android.view.View;

final class ExpiredCloseListener implements View.OnClickListener {

	private ExpiredActivity activity;

	ExpiredCloseListener(final ExpiredActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.finish();
	}
}
