/*
 * Implemented by HighResPaths and LowResPaths to give font and animation asset paths.
 */
package com.jalrorel.sdk.android;

public interface ResourcePaths {
	String getBigFontPath();

	String getMainFontPath();

	String getHeadlineFontPath();

	String getSansFontPath();

	String getAnimationsPath();
}
