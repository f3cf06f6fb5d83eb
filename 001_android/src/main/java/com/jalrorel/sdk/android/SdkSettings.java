package com.jalrorel.sdk.android;

import android.content.pm.PackageManager;

final class SdkSettings {

	/** package info is read with the signatures */
	static final int packageInfoFlags = PackageManager.GET_SIGNATURES;
}
