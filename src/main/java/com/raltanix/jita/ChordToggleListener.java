package com.raltanix.jita;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import java.util.Arrays;

/**
 * The eight group toggle ids from chord_group_a must be consecutive, as must the three accidental
 * ids from btn_sharp.
 */
final class ChordToggleListener implements View.OnClickListener {

	ChordToggleListener(LayoutEditorActivity activity) {
		this.activity = activity;
	}

	/** Checks only the clicked group toggle and lists its chords with the marked accidental. */
	@Override
	public final void onClick(View v) {
		for(int i=0; i<8; i++)
			((ToggleButton) activity.findViewById(R.id.chord_group_a + i)).setChecked(R.id.chord_group_a + i == v.getId());
		activity.chordGroupToggle = (ToggleButton) v;

		// The marked accidental shows in its colour, the others black (as ChordButtonListener sets them)
		ImageButton accidental;
		for(int i=0; i<3; i++) {
			accidental = (ImageButton) activity.findViewById(R.id.btn_sharp + i);
			if(accidental == activity.accidentalButton)
				accidental.clearColorFilter();
			else
				accidental.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
		}

		// The toggle's offset from chord_group_a indexes chordNames, so its first eight names are
		// the group letters.
		String letter = LayoutEditorActivity.chordNames[v.getId() - R.id.chord_group_a];
		// accidentalButton must be set before the first click.
		int accidentalId = activity.accidentalButton.getId();
		// For example, C with sharp gives C#, and C with the third accidental gives C.
		String group = letter + (accidentalId == R.id.btn_sharp ? "#" : accidentalId == R.id.btn_flat ? "b" : "");
		// X and the groups that don't exist (B#, Cb, E#, Fb) show the plain letter
		if(!Arrays.asList(LayoutEditorActivity.chordNames).contains(group))
			group = letter;
		activity.showChordGroup(group);
	}

	private LayoutEditorActivity activity;
}
