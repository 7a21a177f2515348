package com.raltanix.jita;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class LayoutDeleteListener implements DialogInterface.OnClickListener {

	LayoutDeleteListener(LayoutEditorActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	/** Deletes the saved layout of the typed name. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimmed, so surrounding spaces do not name a different file.
		String name = ((EditText) dialogView.findViewById(R.id.dialog_layoutname_edit)).getText().toString().trim();
		// deleteFile returns false for a missing file, which shows as a failure.
		boolean deleted = activity.deleteFile(name);
		Toast.makeText(activity, deleted ? "布局已删除: " + name : "布局删除失败", Toast.LENGTH_SHORT).show();
		// The load (0) and save (1) dialogs are built anew, listing the saved layouts as they are now
		activity.removeDialog(0);
		activity.removeDialog(1);
	}

	private LayoutEditorActivity activity;
	private View dialogView;
}
