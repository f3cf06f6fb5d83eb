/*
 * Caches Android Paint fonts keyed by the bitwise OR of style, size and face. Style 32 picks
 * monospace, the low size bits pick bold, italic and underline, and face 8 or 16 makes text 2
 * smaller or larger than the default. The first font built also fills shared static state in
 * DisplayManager, Config and Command and sets midletName. The name-matching helpers read that
 * state, and resetState clears the current value and ad.
 */
package com.jalrorel.sdk.android;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TextFont {
	public static BaseAd baseAdPrimary = null;
	public static BaseAd baseAdSecondary = null;
	public static String[] labels = {"", ""};
	public static byte[] emptyBytes = {};
	public static Object midletName = "MIDlet-XSection";

	protected static Object fallbackValue = null;
	public static Object currentValue = null;
	public static Object deviceEntry = null;
	public static Object permissionName = null;
	/** reads the installed package's certificate for ScreenView.verifySignature */
	public static final SignatureCheckAd source = new SignatureCheckAd("", false, 5, 3);
	private static final Object emptyCache = new Cache2(SdkUtils.readUtfString(new byte[]{}, true), null, 1, 0);

	private static final Hashtable fontCache = new Hashtable();
	/**
	 * Computed once at class load from a fresh Paint's default text size plus
	 * ScreenMetrics.textSizeOffset, then truncated to int.
	 */
	private static final int defaultSize = (int) (new Paint(Paint.ANTI_ALIAS_FLAG).getTextSize() + ScreenMetrics.textSizeOffset);
	private static final int smallSize = defaultSize - 2;
	private static final int largeSize = defaultSize + 2;
	private static String cacheKey = null;
	private static String defaultKey = "0";
	private static BaseAd currentAd = null;

	public static TextFont getDefaultFont() {
		return getFontByFlag(0);
	}

	public static TextFont getFontByFlag(int flag) {
		// Accepts only 0 or 1, and both return the same plain default font.
		if (flag != 0 && flag != 1) {
			throw new IllegalArgumentException();
		}
		return getFont(0, 0, 0);
	}

	public static TextFont getFont(int style, int size, int face) {
		if (style != 0
				&& style != 32
				&& style != 64
				|| size < 0
				|| size > 7
				|| face != 8
				&& face != 0
				&& face != 16) {
			throw new IllegalArgumentException();
		}

		int flags = style | size | face;
		// Value ranges do not overlap, so each valid combination has one key: style 32, size 1 and
		// face 16 give flags 49 and key "49".
		cacheKey = (flags == 0) ? defaultKey : String.valueOf(flags);

		TextFont font = (TextFont) fontCache.get(cacheKey);
		if (font == null) {
			font = new TextFont(style, size, face);
			fontCache.put(cacheKey, font);
		}
		return font;
	}

	private int style = 0;
	private int size = 0;
	private int flags = 0;
	private ImageBox imageBox = null;
	private Object loaded = null;

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextFont(int style, int size, int flags) {
		this.style = style;
		this.size = size;
		this.flags = flags;

		Typeface typeface = style == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
		int typeStyle;

		// Size 3 gives bold italic, 1 bold and 2 italic; bit 4 adds underline below. For example,
		// size 5 is bold and underlined.
		if ((size & 3) == 3)
			typeStyle = Typeface.BOLD_ITALIC;
		else if ((size & 1) != 0)
			typeStyle = Typeface.BOLD;
		else if ((size & 2) != 0)
			typeStyle = Typeface.ITALIC;
		else
			typeStyle = Typeface.NORMAL;

		// one-time setup on the first font created
		if (baseAdPrimary == null) {
			// baseAdPrimary is the guard for this block and is never reset in this class, so the
			// block runs once.
			baseAdPrimary = (BaseAd) emptyCache;
			DisplayManager.fallback = null;
			DisplayManager.label = SdkUtils.readUtfString((byte[]) DisplayManager.label, true);
			midletName = baseAdPrimary.getName();
			currentAd = new Config("", (String) midletName);
			Command.sharedSlots = new Object[3];
		}

		paint.setTypeface(Typeface.create(typeface, typeStyle));
		if ((size & 4) != 0) {
			paint.setUnderlineText(true);
		}

		int fontSize = defaultSize;
		// flags holds the face value from getFont: 8 picks the small size, 16 the large one, and 0
		// the default.
		if (flags == 8) {
			fontSize = smallSize;
		} else if (flags == 16) {
			fontSize = largeSize;
		}
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
	}

	public final int getFontHeight() {
		// Returns the Paint text size truncated to int, not a measured ascent plus descent.
		return (int) paint.getTextSize();
	}

	final boolean matchesMidletName(String path, String unused) {
		boolean check = false;
		try {
			// A failed lookup falls back to the resolver's value for the fallback key. Matching
			// needs a non-null result and path, and the ImageBox built from the first path is
			// reused.
			loaded = currentAd.lookupValues(path);
		} catch (Exception e) {
			loaded = DisplayManager.resolver.resolve(DefaultKeys.fallbackKey);
		}

		if (loaded != null && path != null) {
			if (imageBox == null) {
				imageBox = new ImageBox(path, null, 1, null);
			}

			check = imageBox.matches(0, path, (String[]) loaded);
		}
		return check;
	}

	static boolean checkName(Object p_Object) {
		boolean check = true;
		// Returns true when the name built from Config.names equals the argument, and false when
		// it differs or no names exist. It stays true if anything throws.
		try {
			if (Config.names != null) {
				String[] names = new String[((byte[][]) Config.names).length];
				for (int i = 0; i < names.length; i++) {
					names[i] = SdkUtils.readUtfString(((byte[][]) Config.names)[i], true);
				}
				Config.names = names.length > 0 ? names : null;
			}
			if (Config.names != null && currentAd.buildName(Config.names).equals(p_Object)) {
				return true;
			}
			check = false;
		} catch (Exception e) {
		}
		return check;
	}

	static void resetState() {
		currentValue = null;
		currentAd = null;
	}

	/**
	 * Compares only against the static midletName, with no lookup.
	 */
	static boolean matchesMidletName(Object name) {
		return midletName != null && midletName.equals(name);
	}

	public final int stringWidth(String s) {
		// Paint.measureText is truncated toward zero, so 41.7 gives 41.
		return (int) paint.measureText(s);
	}
}
