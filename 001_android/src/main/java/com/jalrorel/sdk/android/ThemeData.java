/*
 * Builds fixed sprite grids for themed widgets and holds one grid set from outside. Each getter
 * creates new FixedSprite objects on every call. Rows use sprite variants 0 to 2, or 0 to 3 for
 * the secondary set, and columns use three sprite ids.
 */
package com.jalrorel.sdk.android;

public class ThemeData {
	// the box buttons' frames, handed on by ThemeHolder.initTheme
	private ImageRef[][] frames = null;

	public void setFrames(ImageRef[][] frames) {
		this.frames = frames;
	}

	/**
	 * Null until setFrames runs; a ThemeData created by ThemeHolder.getInstance alone never gets
	 * frames.
	 */
	public ImageRef[][] getFrames() {
		return frames;
	}

	/**
	 * Ids 12, 13 and 14 across, with the row number passed as the second create2 argument.
	 */
	public ImageRef[][] getPrimaryFonts() {
		ImageRef[][] fonts = new ImageRef[3][];

		fonts[0] = new ImageRef[3];
		fonts[0][0] = FixedSprite.create2(12, 0);
		fonts[0][1] = FixedSprite.create2(13, 0);
		fonts[0][2] = FixedSprite.create2(14, 0);

		fonts[1] = new ImageRef[3];
		fonts[1][0] = FixedSprite.create2(12, 1);
		fonts[1][1] = FixedSprite.create2(13, 1);
		fonts[1][2] = FixedSprite.create2(14, 1);

		fonts[2] = new ImageRef[3];
		fonts[2][0] = FixedSprite.create2(12, 2);
		fonts[2][1] = FixedSprite.create2(13, 2);
		fonts[2][2] = FixedSprite.create2(14, 2);

		return fonts;
	}

	/**
	 * Same layout with ids 32, 33 and 34 and four rows, 0 to 3.
	 */
	public ImageRef[][] getSecondaryFonts() {
		ImageRef[][] fonts = new ImageRef[4][];

		fonts[0] = new ImageRef[3];
		fonts[0][0] = FixedSprite.create2(32, 0);
		fonts[0][1] = FixedSprite.create2(33, 0);
		fonts[0][2] = FixedSprite.create2(34, 0);

		fonts[1] = new ImageRef[3];
		fonts[1][0] = FixedSprite.create2(32, 1);
		fonts[1][1] = FixedSprite.create2(33, 1);
		fonts[1][2] = FixedSprite.create2(34, 1);

		fonts[2] = new ImageRef[3];
		fonts[2][0] = FixedSprite.create2(32, 2);
		fonts[2][1] = FixedSprite.create2(33, 2);
		fonts[2][2] = FixedSprite.create2(34, 2);

		fonts[3] = new ImageRef[3];
		fonts[3][0] = FixedSprite.create2(32, 3);
		fonts[3][1] = FixedSprite.create2(33, 3);
		fonts[3][2] = FixedSprite.create2(34, 3);

		return fonts;
	}

	/**
	 * Same as getPrimaryFonts except that the third column uses id 15 instead of 14.
	 */
	public ImageRef[][] getHeadlineFonts() {
		ImageRef[][] fonts = new ImageRef[3][];

		fonts[0] = new ImageRef[3];
		fonts[0][0] = FixedSprite.create2(12, 0);
		fonts[0][1] = FixedSprite.create2(13, 0);
		fonts[0][2] = FixedSprite.create2(15, 0);

		fonts[1] = new ImageRef[3];
		fonts[1][0] = FixedSprite.create2(12, 1);
		fonts[1][1] = FixedSprite.create2(13, 1);
		fonts[1][2] = FixedSprite.create2(15, 1);

		fonts[2] = new ImageRef[3];
		fonts[2][0] = FixedSprite.create2(12, 2);
		fonts[2][1] = FixedSprite.create2(13, 2);
		fonts[2][2] = FixedSprite.create2(15, 2);

		return fonts;
	}
}
