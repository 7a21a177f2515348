/*
 * Runs an update check off the UI thread behind a spinner. updateInfo is cleared first, then
 * UpdateChecker fills it in the background; a failure sets checkFailed instead. In both cases
 * dialog 1 is shown afterwards so the activity can report the outcome.
 */
package com.raltanix.jita;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

final class UpdateCheckTask extends AsyncTask {

    private AutoUpdateActivity activity;
    private ProgressDialog progressDialog;
    private final Context context;

    UpdateCheckTask(AutoUpdateActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        // Clearing it here means a failed check cannot show a result left over from an earlier
        // check.
        activity.updateInfo = null;
        progressDialog = ProgressDialog.show(this.context, "",
                "检查更新中...", true);
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        return this.fetchUpdateInfo();
    }

    @Override
    protected final void onPostExecute(Object arg0) {
        progressDialog.dismiss();
        activity.showDialog(1);
    }

    private Void fetchUpdateInfo() {
        try {
            final UpdateChecker updateChecker = new UpdateChecker();
            activity.updateInfo = updateChecker.checkForUpdate(context);
        } catch (Exception e) {
            e.printStackTrace();
            activity.checkFailed = true;
        }
        return null;
    }

}
