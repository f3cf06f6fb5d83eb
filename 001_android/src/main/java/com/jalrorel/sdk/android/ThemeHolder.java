/*
 * initTheme replaces the shared ThemeData and hands its three sprite grids to RepeatingFrame,
 * MaskedTextField and the theme itself. ScreenManager's constructor calls it. getInstance creates
 * a bare ThemeData lazily when initTheme has not run.
 */
package com.jalrorel.sdk.android;

// Holds the shared theme frame sets
public final class ThemeHolder {
	private static ThemeData instance = null;

	public static ThemeData getInstance() {
		if (instance == null) {
			instance = new ThemeData();
		}
		return instance;
	}

	public static void initTheme() {
		ThemeData theme = new ThemeData();
		instance = theme;
		RepeatingFrame.setDefaultFrames(theme.getPrimaryFonts());
		MaskedTextField.setFrames(theme.getSecondaryFonts());
		theme.setFrames(theme.getHeadlineFonts());
	}
}
