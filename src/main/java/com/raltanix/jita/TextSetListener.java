package com.raltanix.jita;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextSetListener implements DialogInterface.OnClickListener {

	TextSetListener(LayoutEditorActivity activity, EditText field, CharSequence[] names) {
		this.field = field;
		this.names = names;
	}

	/** Puts the chosen saved layout's name in the name field. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes names, so the dialog's items must be this same array in the same order.
		field.setText(names[which]);
	}

	private EditText field;
	private CharSequence[] names;
}
