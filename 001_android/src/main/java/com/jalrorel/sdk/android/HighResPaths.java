package com.jalrorel.sdk.android;

/**
 * Returns fixed resource paths under the 480 asset tree: four font paths and the animations
 * directory. They match LowResPaths except for that resolution segment.
 */
public final class HighResPaths implements ResourcePaths {
	@Override
	public final String getBigFontPath() {
		return "/yourcraft/480/fonts/YCLogoCounter/1";
	}

	@Override
	public final String getMainFontPath() {
		return "/yourcraft/480/fonts/YCMain/1";
	}

	@Override
	public final String getHeadlineFontPath() {
		return "/yourcraft/480/fonts/YCHeadlineRed/1";
	}

	@Override
	public final String getSansFontPath() {
		return "/yourcraft/480/fonts/DroidSans/1";
	}

	@Override
	public final String getAnimationsPath() {
		return "/yourcraft/480/anims";
	}
}
