/*
 * Dialog button handler that stores the installed versionCode as WhatsNewVersion, whichever button
 * is pressed.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class WhatsNewListener implements DialogInterface.OnClickListener {
    private Activity activity;

    WhatsNewListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Remember the version whose news were read, so they are not shown again
        try {
            int versionCode = activity.getPackageManager().getPackageInfo("com.raltanix.jita", 0).versionCode;
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putInt("WhatsNewVersion", versionCode).commit();
        } catch (Exception e) {
            // A failed lookup or write is only printed, so nothing is stored and the news may be
            // shown again.
            e.printStackTrace();
        }
    }
}
