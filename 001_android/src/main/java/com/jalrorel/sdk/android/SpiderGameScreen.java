package com.jalrorel.sdk.android;

/** Slot for the item the MIDlet constructor registers. */
final class SpiderGameScreen {

	static void register(BaseAd item) {
		TextFont.baseAdSecondary = item;
	}
}
