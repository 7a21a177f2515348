package com.raltanix.jita;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Hands out one editor of the default preferences, so puts and the commit can be separate calls. */
final class PreferenceEditorHelper {

	private final SharedPreferences.Editor editor;

	/**
	 * Every edit() call returns this same editor; nothing is stored until a caller commits it.
	 */
	PreferenceEditorHelper(final Context context) {
		this.editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	SharedPreferences.Editor edit() {
		return this.editor;
	}
}
