package com.jalrorel.sdk.android;

final class LockHolder {

	static byte[][] getNames() {
		return new byte[0][];
	}
}
