/*
 * Handles every button of the notice dialog. If the dialog's don't-show-again box is ticked, it
 * stores SplashActivity.retryLimit under DismissedNoticeNo. Then the positive button opens the
 * strum activity, and any other button finishes the splash activity.
 */
package com.raltanix.jita;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

final class NoticeDialogListener implements DialogInterface.OnClickListener {
	private final View view;
	private SplashActivity activity;
	
	NoticeDialogListener(SplashActivity activity, View v) {
		this.activity = activity;
		this.view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// if user checked the "don't show again" box, save it
        if (((CheckBox) view.findViewById(R.id.dont_show_again)).isChecked()) {
        	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        	SharedPreferences.Editor prefEdit = sp.edit();
        	// AppSettings listens to the same default preferences, so its dismissedNoticeNo field
        	// picks up this value.
        	prefEdit.putInt("DismissedNoticeNo", SplashActivity.retryLimit);
	        // commit writes synchronously, so the value is stored before the next screen opens.
	        prefEdit.commit();
        }
        
        // continue to strum activity if user chose to
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.openStrumActivity();
		}
    	else {
    		// close the activity
    		activity.finish();
    	}
	}
}
