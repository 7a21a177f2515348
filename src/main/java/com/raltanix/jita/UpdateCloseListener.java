/*
 * Closes the update screen on any button of its dialog, or when the dialog is cancelled, for
 * example by back; which button was pressed is ignored.
 */
package com.raltanix.jita;

import android.content.DialogInterface;

final class UpdateCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private AutoUpdateActivity activity;

    UpdateCloseListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
