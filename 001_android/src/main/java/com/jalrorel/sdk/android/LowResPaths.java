package com.jalrorel.sdk.android;

/**
 * Returns fixed resource paths under the 240 asset tree, using the same font names and animations
 * directory as HighResPaths, so callers can use either through ResourcePaths.
 */
public final class LowResPaths implements ResourcePaths {
	@Override
	public final String getBigFontPath() {
		return "/yourcraft/240/fonts/YCLogoCounter/1";
	}

	@Override
	public final String getMainFontPath() {
		return "/yourcraft/240/fonts/YCMain/1";
	}

	@Override
	public final String getHeadlineFontPath() {
		return "/yourcraft/240/fonts/YCHeadlineRed/1";
	}

	@Override
	public final String getSansFontPath() {
		return "/yourcraft/240/fonts/DroidSans/1";
	}

	@Override
	public final String getAnimationsPath() {
		return "/yourcraft/240/anims";
	}
}
