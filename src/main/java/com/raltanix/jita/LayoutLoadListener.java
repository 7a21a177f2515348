/*
 * Imports the saved layout picked from a list dialog into the database and then redraws the layout
 * editor's buttons from it.
 */
package com.raltanix.jita;

import android.content.DialogInterface;

final class LayoutLoadListener implements DialogInterface.OnClickListener {

	LayoutLoadListener(LayoutEditorActivity activity, CharSequence[] names) {
		this.activity = activity;
		this.names = names;
	}

	/** Loads the chosen saved layout into the layout buttons. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the picked row's index, so names must be in the same order as the dialog's
		// list.
		activity.chordDB.importLayoutFromFile(activity, names[which].toString(), false);
		activity.refreshChordButtons();
	}

	private LayoutEditorActivity activity;
	private CharSequence[] names;
}
