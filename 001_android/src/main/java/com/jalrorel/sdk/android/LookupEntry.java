/*
 * Pairs a key and a value with a target, and resolve calls that target as an ArrayFunction with
 * ("", key, value), casting the result to String.
 */
package com.jalrorel.sdk.android;

class LookupEntry {
	private Object target = null;
	String key = null;
	private Object value;

	LookupEntry(Cache2 cache, Object obj, Object val, String k) {
		target = obj;
		value = val;
		key = k;
	}

	public String resolve() {
		return (String)((ArrayFunction) target).apply(new Object[] { "", key, value });
	}
}
