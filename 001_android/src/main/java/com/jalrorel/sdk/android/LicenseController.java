package com.jalrorel.sdk.android;

import android.content.Context;

/** State of a Samsung Zirconia licence check, filled in by LicenseVerifier. */
class LicenseController {

	interface Callback {
		void onVerified();

		void onFailure();
	}

	int status;
	boolean packageMismatch;
	boolean skipServerCheck;
	boolean checking;
	Context context;
	String lu;
	String key;
	String ga;
	String gi;
	String gk;
	String licenseContext;
	Callback callback;

	int readState() {
		return status;
	}
}
