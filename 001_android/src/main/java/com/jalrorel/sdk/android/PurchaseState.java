package com.jalrorel.sdk.android;

/**
 * fromOrdinal decodes by position, so constant order matters. Unknown values decode as CANCELED.
 */
public enum PurchaseState {

	PURCHASED, CANCELED, REFUNDED;

	/**
	 * Converts an integer value into the enum value with that ordinal.
	 *
	 * @param ordinal simple numerical ordinal value.
	 * @return matching enum value, or CANCELED if the ordinal is out of range.
	 */
	public static PurchaseState fromOrdinal(int ordinal) {
		 PurchaseState[] values = values();
		 return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
	}

}
