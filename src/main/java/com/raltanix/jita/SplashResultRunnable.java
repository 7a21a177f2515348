/*
 * Acts on a message and dialog button id once run. Each of its three checks pairs a condition with
 * one button id and either opens StrumActivity, shows dialog 1, or toasts the message and closes
 * the splash.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SplashResultRunnable implements Runnable {

    private SplashActivity activity;
    private final String message;
    private final int dialogButtonId;
    private final Context context;

    SplashResultRunnable(final SplashActivity activity, final String message, final int dialogButtonId, final Context context) {
        this.activity = activity;
        this.message = message;
        this.dialogButtonId = dialogButtonId;
        this.context = context;
    }

    @Override
    public final void run() {
        // Requires both the exact message and this button id; neither match alone starts the
        // activity.
        if (this.message.equals("CreateDataBase") && this.dialogButtonId == R.id.chord_box_btn18) {
            Intent intent = new Intent(this.context, StrumActivity.class);
            this.activity.startActivity(intent);
        }
        if (this.message.equals("OpenDataBase") && this.dialogButtonId == R.id.menu_chord_add_new) {
            this.activity.showDialog(1);
        }
        // Depends only on the button id, so any message is shown here.
        if (this.dialogButtonId == R.id.btmControls) {
            // Show the message and close the splash screen
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }
    }
}
