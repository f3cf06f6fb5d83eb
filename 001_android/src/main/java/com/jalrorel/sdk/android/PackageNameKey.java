package com.jalrorel.sdk.android;

/** Property key that matches "MIDlet-Name", answered with the package name. */
final class PackageNameKey {

	private static final String NAME = "MIDlet-Name";

	@Override
	public boolean equals(Object o) {
		return NAME.equals(o);
	}

	@Override
	public int hashCode() {
		return NAME.hashCode();
	}

	@Override
	public String toString() {
		return NAME;
	}
}
