package com.raltanix.jita;

import android.content.DialogInterface;

final class EditorConfirmListener implements DialogInterface.OnClickListener {

	EditorConfirmListener(LayoutEditorActivity activity) {
		this.activity = activity;
	}

	/** Deletes the selected chord from the library and lists its group again. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.chordDB.deleteChord(activity.selectedRowId);
		// -1 marks that no chord is selected.
		activity.selectedRowId = -1;
		// Re-clicking the group toggle lists the group without the deleted chord.
		activity.chordGroupToggle.performClick();
	}

	private LayoutEditorActivity activity;
}
