/*
 * Click listener that finishes the activity held in MobirooActivity.activityContext when the
 * button is pressed.
 */
package com.raltanix.jita;

import android.view.View;

final class ExitButtonListener implements View.OnClickListener {
    private MobirooActivity activity;

    ExitButtonListener(MobirooActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        activity.activityContext.finish();
    }
}
