package com.raltanix.jita;

import android.view.View;
import android.widget.ImageButton;

/**
 * Accidental buttons: records the clicked one, then re-clicks the current group toggle so it
 * recolours the accidentals and lists the group.
 */
final class AccidentalClickListener implements View.OnClickListener {

	AccidentalClickListener(LayoutEditorActivity activity) {
		this.activity = activity;
	}

	/** Marks the clicked accidental and shows the current group with it (the group toggle sets the marks). */
	@Override
	public final void onClick(View v) {
		activity.accidentalButton = (ImageButton) v;
		activity.chordGroupToggle.performClick();
	}

	private LayoutEditorActivity activity;
}
