/*
 * Seek bar listener that writes the user's moves into its SliderPreference; touch start and end do
 * nothing.
 */
package com.raltanix.jita;

import android.widget.SeekBar;

/**
 * Stores the slider's value when the user moves it.
 */
final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    private SliderPreference preference;

    SliderChangeListener(SliderPreference preference) {
        this.preference = preference;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made in code, such as the setProgress in onBindView, arrive with fromUser false
        // and are not stored again.
        if(fromUser) {
            preference.setProgress(progress);
        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {}

    public final void onStopTrackingTouch(SeekBar bar) {}
}
