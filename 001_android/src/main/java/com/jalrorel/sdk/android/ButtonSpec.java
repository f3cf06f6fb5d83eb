package com.jalrorel.sdk.android;

/** One input field of a Bridge dialog. */
public class ButtonSpec {
	public String label;
	public String value;
	public int maxSize;
	public boolean editable;
	public boolean password;
	public String allowedChars;
	public Validator validator;

	/** Checks a value; returns null when it is valid, else the error text. */
	public interface Validator {
		public String validate(String value);
	}
}
