package com.jalrorel.sdk.android;

/**
 * Declaration order is part of the contract: fromOrdinal decodes by position, so inserting or
 * reordering constants changes decoded results.
 */
public enum BillingResult {

	RESULT_OK, 
	RESULT_USER_CANCELED, 
	RESULT_SERVICE_UNAVAILABLE, 
	RESULT_BILLING_UNAVAILABLE, 
	RESULT_ITEM_UNAVAILABLE, 
	RESULT_DEVELOPER_ERROR, 
	RESULT_ERROR;

	/**
	 * Converts an integer value into the enum value with that ordinal.
	 *
	 * @param ordinal simple numerical ordinal value.
	 * @return matching enum value, or RESULT_ERROR if the ordinal is out of range.
	 */
	public static BillingResult fromOrdinal(int ordinal) {
		BillingResult[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
	}

}
