/*
 * On click, sets RESULT_OK on the held activity and loads the library. It then starts
 * strumActivityClass if the library checks out, or otherwise finishes activityContext.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class MobirooOkClickListener implements View.OnClickListener {

	private MobirooActivity activity;

	MobirooOkClickListener(final MobirooActivity context) {
		this.activity = context;
	}

	public final void onClick(View v) {
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.loadLibrary();
		// Checked only after loadLibrary, so verification reflects the load just done.
		if (this.activity.isLibraryVerified()) {
			// Load the appropriate activity
			this.activity.activityContext.startActivity(new Intent(
					this.activity.activityContext, MobirooActivity.strumActivityClass));
		} else {
			this.activity.activityContext.finish();
		}
	}
}
