package com.jalrorel.sdk.android;

public class ItemLookup {
	final ButtonSpec[] items;
	final int index;

	ItemLookup(InputBox box, ButtonSpec[] buttons, int idx) {
		this.items = buttons;
		this.index = idx;
	}

	/**
	 * Returns the tag for the given key from the source linked to the selected item.
	 *
	 * @param key lookup key
	 * @return tag, or null if the item has no linked source
	 */
	public String lookup(String key) {
		return items[index].validator != null ? items[index].validator.validate(key) : null;
	}
}
