package com.raltanix.jita;

import android.app.Activity;
import android.view.View;

/**
 * Sets the chosen capo fret and returns to the strum screen.
 */
final class CapoOkListener implements View.OnClickListener {
    private CapoActivity activity;

    CapoOkListener(CapoActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Stored in a static field, so every reader of ChordPlayer.fretOffset sees the new fret.
        ChordPlayer.fretOffset = activity.fretPicker.getValue();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
