/*
 * Opens the version 1 database GuitarData. On first creation it makes the Chords and Layout tables
 * with identical columns and fills Layout with 20 disabled rows. Any version change drops both
 * tables and recreates them, which loses every saved chord and the layout.
 */
package com.raltanix.jita;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the chord database GuitarData; creates its tables when there is no bundled copy.
 */
final class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * The context is kept so onCreate can read the disabled title string.
	 */
	DatabaseOpenHelper(ChordDatabase chordDatabase, Context context) {
		super(context, "GuitarData", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String columns = " (_id integer primary key autoincrement, "
				+ "ChordGroup text not null, Title text not null, Signature text not null);";
		// Both tables share one column set: an autoincrement id, ChordGroup, Title and Signature,
		// none of them nullable.
		db.execSQL("create table Chords" + columns);
		db.execSQL("create table Layout" + columns);

		// A layout of 20 disabled chords
		ContentValues initialValues = new ContentValues();
		initialValues.put("ChordGroup", "X");
		initialValues.put("Title", context.getString(R.string.disabled_strings));
		initialValues.put("Signature", "xxxxxx");
		// There are 20 rows, the count ChordLayoutLoader reads; the same ContentValues are
		// inserted each time.
		for (int i = 0; i < 20; i++) {
			db.insert("Layout", null, initialValues);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before onCreate avoids a clash with the existing tables.
		db.execSQL("DROP TABLE IF EXISTS Chords");
		db.execSQL("DROP TABLE IF EXISTS Layout");
		onCreate(db);
	}

	private Context context;
}
