/*
 * Runs on the activity's thread and handles download progress messages whose value is in arg1.
 * Each message updates activity.progressDialog. Value 2 closes dialog 0 and loads the library.
 * Value 0 (connection error) closes the dialog, then either loads the library when periodicCheck
 * is set or shows an error screen. Value 1 (write error) shows another error screen; any other
 * value only moves the bar.
 */
package com.raltanix.jita;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class DownloadHandler extends Handler {

    private MobirooActivity activity;

    DownloadHandler(MobirooActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int remaining = msg.arg1;

        // Applied before the checks below, so the final codes 0, 1 and 2 also reach the bar just
        // before it closes.
        activity.progressDialog.setProgress(remaining);

        if (remaining == 2) {
            activity.dismissDialog(0);
            activity.loadLibrary();
        }

        if (remaining == 0) // Zero is returned on connection problems
        {
            Log.e("MobirooActivity", "Library Connection Error");
            activity.dismissDialog(0);
            if (activity.periodicCheck)
                activity.loadLibrary();
            else
                activity.showErrorScreen(
                        "Could not connect to remote location, please check your connection and try again later.",
                        activity.statusText);
        }

        if (remaining == 1) //One is returned on file write problems
        {
            Log.e("MobirooActivity", "Library Write Error");
            activity.dismissDialog(0);
            activity.showErrorScreen("Could not save required data to device.", activity.statusText);
        }

    }

}
