/*
 * Shows a picker of capo frets from 0 to 12, starting at the current ChordPlayer.fretOffset;
 * CapoOkListener reads fretPicker when OK is pressed.
 */
package com.raltanix.jita;

import android.os.Bundle;
import android.widget.NumberPicker;

/**
 * 弦枕：选择弦枕所在的品位 (ChordPlayer.fretOffset)
 */
public class CapoActivity extends CrashHandledActivity {
    NumberPicker fretPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capo);

        fretPicker = (NumberPicker) findViewById(R.id.capo_fret);
        // The range is set before the value, so the starting fret falls inside it.
        fretPicker.setMinValue(0);
        fretPicker.setMaxValue(12);
        fretPicker.setValue(ChordPlayer.fretOffset);

        findViewById(R.id.capo_ok).setOnClickListener(new CapoOkListener(this));
    }
}
