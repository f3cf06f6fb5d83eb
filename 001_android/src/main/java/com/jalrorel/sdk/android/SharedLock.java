package com.jalrorel.sdk.android;

/** Start-up steps of the library core around LicenseCache.start. */
final class SharedLock {

	static Counter deriveKey(String name, byte[] key) {
		return new Counter(name.hashCode());
	}

	static void prepare() {
	}

	static void finish() {
		LicenseCache.getHandler().setSize(LicenseCache.activeConfigA, LicenseCache.activeConfigB);
	}

	static boolean isActive() {
		return LicenseCache.isInitialized();
	}
}
