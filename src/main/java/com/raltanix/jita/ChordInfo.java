package com.raltanix.jita;

final class ChordInfo {

	private UpdateChecker owner;

	public String chordName;

	public int fret;

	public boolean active;

	public String downloadUrl;

	public boolean muted;

	ChordInfo(UpdateChecker checker) {
		this.owner = checker;
	}
}
