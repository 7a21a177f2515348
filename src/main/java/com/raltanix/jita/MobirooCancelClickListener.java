/*
 * Marks the activity's activityContext as cancelled and finishes it, so the caller receiving its
 * result sees RESULT_CANCELED.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.view.View;

final class MobirooCancelClickListener implements View.OnClickListener {

	private MobirooActivity activity;

	MobirooCancelClickListener(final MobirooActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.activityContext.setResult(Activity.RESULT_CANCELED);
		this.activity.activityContext.finish();
	}
}
