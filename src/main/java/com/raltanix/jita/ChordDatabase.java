/*
 * Keeps one shared SQLite store of chords and a 20-row layout, reached through INSTANCE.
 * initialize must run first. It sets the context and helper and copies the bundled database file
 * if none exists. It then either opens the database and rebuilds the layout when the row count is
 * not 20, or leaves filling to a populator thread. Every method is synchronized on the instance,
 * so that thread and other callers take turns. saveLayoutToFile writes layouts as version-2 text
 * files; importLayoutFromFile reads that format and the older space-separated one.
 */
package com.raltanix.jita;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public final class ChordDatabase {

	public static final ChordDatabase INSTANCE = new ChordDatabase();

	private SQLiteDatabase database;
	private Context context;
	DatabaseOpenHelper dbHelper;

	/**
	 * Exceptions are printed and swallowed, so a failed start keeps whichever fields were already
	 * set.
	 */
	public synchronized void initialize(final Context context) {
		try {
			this.context = context;

			dbHelper = new DatabaseOpenHelper(this, this.context);
			if (copyDatabaseFromAssets()) {
				this.database = this.dbHelper.getWritableDatabase();

				// If the layout table doesn't hold all 20 records, rebuild it
				// with defaults
				Cursor mCursor = getLayout();
				int layoutCount = mCursor.getCount();
				mCursor.close();

				if (layoutCount != 20) {
					resetLayout();
					// preLoadedFile true reads the layout from the app's bundled assets rather
					// than its private files.
					importLayoutFromFile(this.context, "Hotel California", true);
				}
			} else {
				// The copy failed, so the populator fills the database on its own thread and
				// initialize returns at once. database stays null until a later query fetches it,
				// and isOpen reports false until then.
				initDatabaseAsync();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * close() leaves the field set but closed, so this then returns false.
	 */
	public synchronized boolean isOpen() {
		if (this.dbHelper != null && this.database != null) {
			return this.database.isOpen();
		} else {
			return false;
		}
	}

	/**
	 * Asks the helper again on every call and stores the result, so the field follows a reopen
	 * after close().
	 */
	private synchronized SQLiteDatabase getDatabase() {
		this.database = this.dbHelper.getWritableDatabase();
		return this.database;
	}

	public synchronized void close() {
		if (this.dbHelper != null) {
			this.dbHelper.close();
		}
	}

	private synchronized void initDatabaseAsync() {
		new Thread(new ChordDbPopulator(this)).start();
	}

	public synchronized long insertChord(final String chordGroup,
			final String title, final String signature) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("ChordGroup", chordGroup);
		initialValues.put("Title", title);
		initialValues.put("Signature", signature);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return getDatabase().insert("Chords", null, initialValues);
	}

	public synchronized boolean deleteChord(final long rowId) {
		return getDatabase().delete("Chords", "_id" + "=" + rowId, null) > 0;
	}

	public synchronized Cursor getAllChords() {
		return getDatabase().query("Chords",
				new String[] { "_id", "ChordGroup", "Title", "Signature" },
				null, null, null, null, null);
	}

	public synchronized Cursor getLayout() {
		return getDatabase().query("Layout",
				new String[] { "_id", "ChordGroup", "Title", "Signature" },
				null, null, null, null, null);
	}

	public synchronized Cursor getChordsByGroup(final String group) {
		return getDatabase().query("Chords",
				new String[] { "_id", "ChordGroup", "Title", "Signature" },
				"ChordGroup=?", new String[] { group }, null, null, null);
	}

	public synchronized Cursor getChordsByGroupAndTitle(final String group,
			final String title) {

		// Get position of selected chord (same group and title, but freq order)
		String sql = "SELECT _id, ChordGroup,Title,Signature, (SELECT COUNT(*) FROM Chords c2 WHERE c2._id <= c._id AND ChordGroup = ?"
				+ ") AS Pos FROM Chords c WHERE ChordGroup = ?"
				+ " AND Title = ? ORDER BY _id";
		// Pos is the chord's 1-based place within its group in id order: the subquery counts group
		// rows whose id is at most this row's. In a group with ids 3, 7 and 9, id 7 gets Pos 2.
		// The group is bound twice, once for each ?.
		Cursor mCursor = getDatabase().rawQuery(sql,
				new String[] { group, group, title });
		if (mCursor != null) {
			// Positioned on the first match so callers can read at once; with no match the cursor
			// has no current row.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public synchronized Cursor getChordsByGroupTitleSignature(
			final String group, final String title, final String signature) {

		// Get position of selected chord (same group, title and signature, but
		// freq order)
		String sql = "SELECT _id, ChordGroup,Title,Signature, (SELECT COUNT(*) FROM Chords c2 WHERE c2._id <= c._id AND ChordGroup = ?"
				+ ") AS Pos FROM Chords c "
				+ "WHERE ChordGroup = ?"
				+ " AND Title = ?"
				+ " AND Signature = ? ORDER BY _id";

		Cursor mCursor = getDatabase().rawQuery(sql,
				new String[] { group, group, title, signature });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public synchronized Cursor getChordById(final long id) {
		Cursor mCursor = getDatabase().query(true, "Chords",
				new String[] { "_id", "ChordGroup", "Title", "Signature" },
				"_id=" + id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public synchronized Cursor getLayoutById(final long id) {
		Cursor mCursor = getDatabase().query(true, "Layout",
				new String[] { "_id", "ChordGroup", "Title", "Signature" },
				"_id=" + id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public synchronized boolean updateChord(final long id,
			final String chordGroup, final String title,
			final String signature) {
		ContentValues args = new ContentValues();
		args.put("ChordGroup", chordGroup);
		args.put("Title", title);
		args.put("Signature", signature);
		return getDatabase().update("Chords", args, "_id=" + id, null) > 0;
	}

	public synchronized boolean updateLayout(final long id,
			final String chordGroup, final String title,
			final String signature) {
		ContentValues args = new ContentValues();
		args.put("ChordGroup", chordGroup);
		args.put("Title", title);
		args.put("Signature", signature);
		return getDatabase().update("Layout", args, "_id" + "=" + id, null) > 0;
	}

	/**
	 * Recreating the table lets the 20 new rows take ids 1 to 20, which updateLayout and
	 * importLayoutFromFile address. Each row is the same placeholder: group X, the
	 * disabled-strings title and signature xxxxxx.
	 */
	public synchronized void resetLayout() {
		SQLiteDatabase theDatabase = getDatabase();
		theDatabase.execSQL("DROP TABLE IF EXISTS Layout");
		theDatabase
				.execSQL("create table Layout (_id integer primary key autoincrement, "
						+ "ChordGroup text not null, Title text not null, Signature text not null);");
		ContentValues initialValues = new ContentValues();
		initialValues.put("ChordGroup", "X");
		initialValues.put("Title",
				this.context.getString(R.string.disabled_strings));
		initialValues.put("Signature", "xxxxxx");
		for (int i = 0; i < 20; i++) {
			theDatabase.insert("Layout", null, initialValues);
		}
	}

	public synchronized boolean saveLayoutToFile(final Context context,
			final String filename) {
		boolean success = false;

		try {
			// Retrieve the current Layout records from the db
			Cursor mCursor = getLayout();
			// The loop below reads exactly 20 rows; any exception ends the method with false.
			mCursor.moveToFirst();

			// Create a new text file with private access
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter((new OutputStreamWriter(fos,
					"UTF-8")));

			// Write the version info first
			bw.write("_VERSION_ 2" + "\n");

			// Now write one line per Layout record
			String line = "";
			int columnCount = mCursor.getColumnCount();

			for (int i = 0; i < 20; i++) {
				line = "";
				// Column 0 is _id, so j starts at 1. Each value gets a trailing ¶, giving lines
				// like X¶Title¶xxxxxx¶; split drops the trailing empty field on import.
				for (int j = 1; j < columnCount; j++) {
					line += mCursor.getString(j) + "¶";
				}
				bw.write(line + '\n');
				mCursor.moveToNext();
			}
			bw.flush();
			bw.close();
			mCursor.close();
			success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return success;
	}

	public synchronized void importLayoutFromFile(final Context context,
			final String filename, final boolean preLoadedFile) {
		try {
			// Get a stream on the file to import
			InputStream is;
			if (preLoadedFile) {
				is = context.getAssets().open(filename);
			} else {
				is = context.openFileInput(filename);
			}

			// Open a buffered reader for the inputstream
			BufferedReader br = new BufferedReader((new InputStreamReader(is,
					"UTF-8")));
			// Lets reset() rewind when the first line is data rather than a header, provided
			// reading it stays within 100 characters.
			br.mark(100);

			// Read the first line
			String line = br.readLine();

			// Is version info included?
			int version;

			if (line.startsWith("_VERSION_")) {
				// Establish the version
				String[] verInfo = line.trim().split(" ");
				// The header _VERSION_ 2 splits into [_VERSION_, 2], so version is 2.
				version = Integer.parseInt(verInfo[1]);
			} else {
				// Version 1 does not have a version header line, so reset the
				// reader
				br.reset();
				version = 1;
			}

			// Read the tuning records, and update existing Layout db records
			String[] chordDesc;

			for (int i = 0; i < 20; i++) {
				// Version-1 fields are split on single spaces, so none may hold a space. A file
				// with fewer than 20 lines gives a null line that throws, keeping only the rows
				// already updated.
				chordDesc = br.readLine().trim().split(version == 1 ? " " : "¶");
				// Line i goes to Layout id i+1.
				updateLayout(i + 1, chordDesc[0], chordDesc[1], chordDesc[2]);
			}
			br.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized CharSequence[] listSavedFiles() {
		// Lists the names importLayoutFromFile accepts with preLoadedFile false, sorted in String
		// order.
		String[] allFiles = this.context.getFilesDir().list(new NoDotFilter(this));
		Arrays.sort(allFiles);
		return allFiles;
	}

	/**
	 * Returns true after a copy and also when the file already existed, so only a failed copy
	 * sends initialize to the populator.
	 */
	private synchronized boolean copyDatabaseFromAssets() {
		boolean success;
		try {
			File dbFile = this.context.getDatabasePath("GuitarData");

			// Copy the bundled database only when the database file is missing
			if (!dbFile.exists()) {
				dbFile.getParentFile().mkdirs();

				InputStream is = this.context.getAssets().open("GuitarData");
				OutputStream os = new FileOutputStream(dbFile);

				byte[] buffer = new byte[1024];
				int reads = is.read(buffer);
				// read returns -1 at end of stream, which ends the 1024-byte chunk loop.
				while (reads > 0) {
					os.write(buffer, 0, reads);
					reads = is.read(buffer);
				}
				os.close();
				is.close();
			}
			success = true;
		} catch (Exception ex) {
			success = false;
			// A partly copied database would be taken for a whole one at the next start
			this.context.getDatabasePath("GuitarData").delete();
			ex.printStackTrace();
		}

		return success;
	}
}
