/*
 * Exception that adds the parser position, line and column, and a nested cause to its message.
 */
package com.jalrorel.sdk.android;

import org.xmlpull.v1.XmlPullParser;

public class PositionalException extends Exception {
	public PositionalException(String message, XmlPullParser in, Throwable cause) {
		// Each part is dropped when its input is null, e.g. "bad tag (position:...) caused by:
		// ...".
		super(
				(message == null ? "" : message + " ") + 
				(in == null ? "" : "(position:" + in.getPositionDescription() + ") ") +
				(cause == null ? "" : "caused by: " + cause)
		);
		if (in != null) {
			line = in.getLineNumber();
			column = in.getColumnNumber();
		}
		this.cause = cause;
	}
	
	public PositionalException(String message) {
		super(message);
	}
	protected int line = -1;
	protected int column = -1;
	protected Throwable cause = null;
	
	public void printStackTrace() {
		// With a cause, prints this message and then the cause's own trace while holding
		// System.err's lock, so other writers cannot interleave between them.
		if(cause==null){
			super.printStackTrace();
		}else{
			synchronized(System.err) {
				System.err.println(super.getMessage() + "; nested exception is:");
				cause.printStackTrace();
			}
		}
	}
}
