/*
 * Switches the strum screen's instrument behind an indeterminate progress dialog. The background
 * step rebuilds the chord player's samples for the first 20 layouts and saves the chosen letter.
 * The UI step then reapplies the selected chord and background and closes the dialog.
 */
package com.raltanix.jita;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * 
 *         乐器加载任务
 */
final class InstrumentLoadTask extends AsyncTask {
	protected final Object doInBackground(Object aobj[]) {
		// The first argument is the instrument letter that gets loaded; the letter given to the
		// constructor only picks the background.
		Character loadFor[] = (Character[]) aobj;
		Cursor cursor = activity.storage.getLayout();
		ArrayList chords = new ArrayList();
		cursor.moveToFirst();
		// Column 3 of each of the first 20 layout rows is the chord code to preload, so the layout
		// must hold at least 20 rows for these reads to succeed.
		for (int i = 0; i < 20; i++) {
			chords.add(cursor.getString(3));
			cursor.moveToNext();
		}

		activity.chordPlayer.instrument = loadFor[0];
		activity.chordPlayer.loadChords(chords);
		cursor.close();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("LastLoadedInstrument", "" + loadFor[0]);
		editor.commit();
		return null;
	}

	protected final void onPostExecute(Object obj) {
		try {
			if (activity.selectedChord != null) {// reset chord examples
				// loadChords ends by setting "000000", so the selected chord has to be set again
				// here.
				activity.chordPlayer.setChord(activity.selectedChord);
			}
			activity.setBackgroundImage(context, instrument);
			dialog.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void onPreExecute() {
		dialog = ProgressDialog.show(context, "加载中", "正在加载乐器...",
				true);
	}

	InstrumentLoadTask(StrumActivity activity, Context context, char instrument) {
		this.activity = activity;
		this.context = context;
		this.instrument = instrument;
	}

	private StrumActivity activity;
	private final Context context;
	private final char instrument;
	private ProgressDialog dialog;
}
