/*
 * Keeps one CharMappedRenderer per font path for the life of the process, so repeated lookups of a
 * path share one loaded bitmap font.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

// Stores loaded font renderers
public final class TextRendererCache {
	private TextRendererCache() {
	}

	private static Hashtable rendererCache = new Hashtable();

	public static CharMappedRenderer getRenderer(String fontPath) {

		CharMappedRenderer renderer = null;
		// A path is loaded only on its first request; a null path makes Hashtable.get throw.
		Object cached = rendererCache.get(fontPath);
		if (cached != null) {
			renderer = (CharMappedRenderer) cached;
		} else {
			renderer = new CharMappedRenderer(fontPath);
			rendererCache.put(fontPath, renderer);
		}
		return renderer;
	}
}
