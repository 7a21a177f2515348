/*
 * Copies the chord editor's name text and group spinner choice into the activity's chordName and
 * group fields as they change, so those fields hold the latest input.
 */
package com.raltanix.jita;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chord editor's name and group as the user types or picks them.
 */
final class ChordFieldListener implements TextWatcher, AdapterView.OnItemSelectedListener {

	ChordFieldListener(ChordEditorActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// This runs after every edit, so chordName gets the whole text rather than only the
		// change.
		activity.chordName = s.toString();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position is an index into chordNames, the array the group spinner's adapter was built
		// from.
		activity.group = LayoutEditorActivity.chordNames[position];
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}

	private ChordEditorActivity activity;
}
