package com.raltanix.jita;

import android.database.Cursor;

/**
 *         加载和弦数据库
 */
final class ChordDbPopulator implements Runnable {

	ChordDbPopulator(ChordDatabase helper) {
		this.helper = helper;
	}

	public final void run() {
		try {
			Cursor cursor = helper.getAllChords();
			String allChordTables[][][] = ChordData.allChordTables;

			int length = allChordTables.length;
			int chordCount = 0;
			for (int i = 0; i < length; i++)
				chordCount += allChordTables[i].length;

			String message = "Current no of chords = " + chordCount;
			if (cursor.getCount() < chordCount) {
				helper.dbHelper.getWritableDatabase().delete("Chords", null,
						null);
				String names[] = LayoutEditorActivity.chordNames;
				for (int i = 0; i < length; i++) {

					int len = allChordTables[i].length;
					for (int j = 0; j < len; j++) {
						String title = allChordTables[i][j][0];
						String ses = allChordTables[i][j][1];
						helper.insertChord(names[i], title, ses);
					}

				}

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ChordDatabase helper;

}
