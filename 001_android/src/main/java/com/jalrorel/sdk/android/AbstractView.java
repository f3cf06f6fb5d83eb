package com.jalrorel.sdk.android;

/** Holder of the signature check and of the property key it answers. */
final class AbstractView {

	/** the SignatureCheckAd made by the MIDlet constructor */
	static Object name = null;
	static final AbstractView engine = new AbstractView();

	/** property key whose value is built from the APK signature */
	String getPlatformName() {
		return "MIDlet-Jar-RSA-SHA1";
	}
}
