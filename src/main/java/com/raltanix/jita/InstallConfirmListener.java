package com.raltanix.jita;

import android.view.View;

/** Downloads the overlay add-on and hands it to the package installer. */
final class InstallConfirmListener implements View.OnClickListener {

	private InstallAddOnActivity activity;

	InstallConfirmListener(final InstallAddOnActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// Each click starts another download task.
		new PluginDownloadTask(activity).execute();
	}
}
