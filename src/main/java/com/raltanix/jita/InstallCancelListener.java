/*
 * Closes the add-on install screen on cancel, without starting the download that the confirm
 * button begins.
 */
package com.raltanix.jita;

import android.view.View;

final class InstallCancelListener implements View.OnClickListener {

	private InstallAddOnActivity activity;

	InstallCancelListener(final InstallAddOnActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
