/*
 * Handles the splash dialog's buttons: positive proceeds, and every other button finishes the
 * splash activity.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class SplashDialogListener implements DialogInterface.OnClickListener {

  SplashDialogListener(SplashActivity splashActivity, Context context) {
    activity = splashActivity;
    this.context = context;
  }

  /** {@inheritDoc} */
  @Override
  public final void onClick(DialogInterface dialogInterface, int buttonId) {
    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
      activity.proceed();
    } else {

      // Only the neutral button opens the upgrade screen before finishing; any other button just
      // finishes.
      if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        activity.startActivity(intent);
      }

      // Finish runs after startActivity, so the upgrade screen has already been requested.
      activity.finish();
    }
  }

  private SplashActivity activity;
  private final Context context;

}
