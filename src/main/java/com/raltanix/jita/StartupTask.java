package com.raltanix.jita;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Start-up work of the strum screen: with the AutoUpdate setting on, checks for a newer version in
 * the background and, if there is one, opens the update screen to offer it.
 */
final class StartupTask extends AsyncTask {

    private StrumActivity activity;

    StartupTask(StrumActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The setting is read on the background thread when the task runs.
        if (!AppSettings.instance.autoUpdate) {
            return null;
        }
        try {
            return new UpdateChecker().checkForUpdate(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object update) {
        // Runs on the UI thread; only whether an update was found is used here.
        if (update != null) {
            activity.startActivity(new Intent(activity, AutoUpdateActivity.class));
        }
    }
}
