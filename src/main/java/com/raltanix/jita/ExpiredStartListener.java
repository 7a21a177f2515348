package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/** The grace button: goes on to the app through the licence check. */
final class ExpiredStartListener implements View.OnClickListener {

	private ExpiredActivity activity;
	private final Context context;

	ExpiredStartListener(final ExpiredActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	public final void onClick(View v) {
		// The expiry screen is finished after starting the check, so back does not return to it.
		this.activity.startActivity(new Intent(this.context, MobirooActivity.class));
		this.activity.finish();
	}
}
