/*
 * Runs a license check for a host LicenseController, as a Runnable so it can run off the caller's
 * thread. A local license file is tried first, followed by either a package check or, unless
 * skipped, a server check. The outcome goes into host.status and is reported through the host
 * callback, and host.checking is cleared at the end.
 */
package com.jalrorel.sdk.android;

import com.samsung.zirconia.NativeInterface;

class LicenseVerifier implements Runnable {

	final LicenseController host;

	LicenseVerifier(LicenseController host) {
		this.host = host;
	}

	void verifyLicense() {
		// 11 marks a check in progress until one of the branches below overwrites it.
		host.status = 11;
		boolean allowed = true;
		if ( checkLicenseFile() ) {
			if ( checkPackageLicense() ) {
				host.status = 0;
			} else {
				// A failed package check sets status 82 and packageMismatch and denies access.
				host.status = 82;
				host.packageMismatch = true;
				allowed = false;
			}

		} else {
			if (!host.skipServerCheck) {
				String path = host.context.getPackageCodePath();
				CheckLicense cl = new CheckLicense(host.lu, host.key, host.ga, host.gi, host.gk, host.licenseContext, path);
				// When the server returns 50 but the file check still fails, host.status keeps 50
				// while access is denied.
				host.status = cl.checkAccess();
				// accepted only if the license file check passes as well
				if (host.status == 50 && checkLicenseFile()) {
					host.status = 0;
					allowed = true;
				} else {
					allowed = false;
				}
			} else {
				allowed = false;
			}
		}

		if (allowed) {
			if (host.callback != null) {
				host.callback.onVerified();
			}
		} else {
			if (host.callback != null) {
				host.callback.onFailure();
			}
		}

		// Cleared only after the callback has returned.
		host.checking = false;
	}

	boolean checkLicenseFile() {
		return NativeInterface.checkLicenseFile(host.licenseContext, host.lu, host.key);
	}

	boolean checkPackageLicense() {
		String path = host.context.getPackageCodePath();
		return NativeInterface.checkLicenseFile2(host.licenseContext, path);
	}

	@Override
	public void run() {
		verifyLicense();
	}
}
