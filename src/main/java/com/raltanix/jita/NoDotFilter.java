/*
 * Accepts only file names that contain no dot; the stored helper is never read.
 */
package com.raltanix.jita;

import java.io.File;
import java.io.FilenameFilter;

final class NoDotFilter implements FilenameFilter {

	NoDotFilter(ChordDatabase helper) {
		this.helper = helper;
	}

	public final boolean accept(File file, String s) {
		return !s.contains(".");
	}

	private ChordDatabase helper;
}
