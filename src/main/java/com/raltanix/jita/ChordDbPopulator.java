/*
 * Seeds the Chords table from the static chord tables when it holds fewer rows than those tables
 * contain, deleting every row and reinserting all chords; any error is only printed.
 */
package com.raltanix.jita;

import android.database.Cursor;

/**
 *         加载和弦数据库
 */
final class ChordDbPopulator implements Runnable {

	ChordDbPopulator(ChordDatabase database) {
		this.database = database;
	}

	public final void run() {
		try {
			Cursor cursor = database.getAllChords();
			String allChordTables[][][] = ChordData.allChordTables;

			int length = allChordTables.length;
			int chordCount = 0;
			for (int i = 0; i < length; i++)
				chordCount += allChordTables[i].length;

			// Only the row count is compared; with at least as many rows, nothing is rewritten.
			if (cursor.getCount() < chordCount) {
				database.dbHelper.getWritableDatabase().delete("Chords", null,
						null);
				String names[] = LayoutEditorActivity.chordNames;
				for (int i = 0; i < length; i++) {

					int len = allChordTables[i].length;
					for (int j = 0; j < len; j++) {
						String title = allChordTables[i][j][0];
						String signature = allChordTables[i][j][1];
						// Table i belongs to group chordNames[i], and each entry holds a title
						// followed by a signature.
						database.insertChord(names[i], title, signature);
					}

				}

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ChordDatabase database;

}
