package com.raltanix.jita;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Installs the bundled chord sets among the saved layouts; a saved layout of the same name is kept.
 */
final class ChordSetLoader implements Runnable {

	ChordSetLoader(StrumActivity activity, String[] chordSets) {
		this.activity = activity;
		this.chordSets = chordSets;
	}

	public final void run() {
		File dir = activity.getFilesDir();
		for (String name : chordSets) {
			try {
				File file = new File(dir, name);
				// An existing file is kept, so a saved layout of the same name survives.
				if (file.exists()) {
					continue;
				}
				// Written under a name with a dot, which listSavedFiles skips, until complete
				File part = new File(dir, name + ".part");
				InputStream is = activity.getAssets().open(name);
				// REPLACE_EXISTING overwrites a .part file left behind by an earlier copy.
				Files.copy(is, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				is.close();
				part.renameTo(file);
			} catch (Exception e) {
				// A set that fails is skipped; the remaining sets are still installed.
				e.printStackTrace();
			}
		}
	}

	private StrumActivity activity;
	private String[] chordSets;
}
