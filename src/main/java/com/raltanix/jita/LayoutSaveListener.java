package com.raltanix.jita;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class LayoutSaveListener implements DialogInterface.OnClickListener {

	LayoutSaveListener(LayoutEditorActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	/** Saves the current layout under the typed name. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimmed in the same way as the delete dialog, so both dialogs use the same file name.
		String name = ((EditText) dialogView.findViewById(R.id.dialog_layoutname_edit)).getText().toString().trim();
		// The result decides the toast; the dialogs are rebuilt either way.
		boolean saved = activity.chordDB.saveLayoutToFile(activity, name);
		Toast.makeText(activity, saved ? "布局已保存: " + name : "布局保存失败", Toast.LENGTH_SHORT).show();
		// The load (0) and save (1) dialogs are built anew, listing the saved layouts as they are now
		activity.removeDialog(0);
		activity.removeDialog(1);
	}

	private LayoutEditorActivity activity;
	private View dialogView;
}
