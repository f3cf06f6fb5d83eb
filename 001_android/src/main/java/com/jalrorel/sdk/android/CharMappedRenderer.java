/*
 * Loads a bitmap font from a path and swaps out every character the font lacks before it measures
 * or draws text, so a measured width matches what is drawn.
 */
package com.jalrorel.sdk.android;

// Renders text using character mapping
public class CharMappedRenderer {
	BitmapFont font;

	public CharMappedRenderer(String path) {
		this.font = BitmapFont.load(path, 0, 0, 0, false, false);
	}

	public int getAscent() {
		return font.getLineHeight();
	}

	public int measureWidth(String text) {
		return font.getStringWidth(mapCharacters(text));
	}

	public void drawString(Canvas canvas, String text, int x, int y, int anchor) {
		font.drawString(canvas, mapCharacters(text), x, y, anchor);
	}

	String mapCharacters(String text) {
		// try to find fallback char
		int fallback = 63;
		if (!font.hasGlyph('?')) {
			fallback = 42;
			if (!font.hasGlyph('*')) {
				fallback = 120;
				if (!font.hasGlyph('x')) {
					fallback = 32;
				}
			}
		}

		for (int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			// Spaces, tabs and newlines are never replaced. replace swaps every later copy of ch
			// at once, so repeated characters are handled on their first hit.
			if (ch != ' ' && ch != '\t' && ch != '\n' && !font.hasGlyph(ch)) {
				text = text.replace(ch, (char) fallback);
			}
		}

		return text;
	}
}
