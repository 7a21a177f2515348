package com.raltanix.jita;

import android.content.DialogInterface;

final class LayoutCancelListener implements DialogInterface.OnClickListener {

	LayoutCancelListener(LayoutEditorActivity activity) {
		this.activity = activity;
	}

	/** Confirms the restore: StrumActivity restores the backup on result code 10. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 10 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
		activity.setResult(10);
		activity.finish();
	}

	private LayoutEditorActivity activity;
}
