/*
 * Starts the update download when a dialog button is pressed. It builds the URL from
 * activity.updateInfo.downloadUrl and stores the running UpdateDownloadTask in activity.updater.
 */
package com.raltanix.jita;

import android.content.DialogInterface;

import java.net.URL;

final class UpdateDialogListener implements DialogInterface.OnClickListener {
    private AutoUpdateActivity activity;

    UpdateDialogListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // A null updateInfo or a malformed URL throws here. The catch then closes the activity
            // instead of downloading.
            final URL downloadURL = new URL(activity.updateInfo.downloadUrl);
            activity.updater = new UpdateDownloadTask(activity, downloadURL);
            activity.updater.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }
}
