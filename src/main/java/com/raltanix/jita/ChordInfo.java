/*
 * Holds a version name and code, a download URL and two flags, bound to an UpdateChecker.
 */
package com.raltanix.jita;

final class ChordInfo {

	private UpdateChecker owner;

	public String versionName;

	public int versionCode;

	public boolean active;

	public String downloadUrl;

	public boolean muted;

	ChordInfo(UpdateChecker checker) {
		this.owner = checker;
	}
}
