/*
 * Holds a command's labels, its type (1 to 8) and its priority. It can read or write a value in a
 * Hashtable obtained through Cache2.lookup, keyed by data or, when data is null, by the short
 * label. formatLabel joins the format string, data and an optional Registry value into a display
 * string.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

public class Command 
{
	public Command(String shortLabel, int commandType, int priority)
	{
		this(shortLabel, null, commandType, priority);
		
	}
	
	public Command(String shortLabel, String longLabel, int commandType, int priority)
	{
			if (shortLabel == null) throw new NullPointerException("shortLabel == null");
			// Example: a commandType of 0 or 9 throws IllegalArgumentException, while 1 through 8
			// pass.
			if (commandType <= 0 || commandType > 8) throw new IllegalArgumentException("Illegal commandType");
			// extras is created only when the long label equals the short one; a null longLabel
			// leaves it null.
			if (shortLabel.equals(longLabel)) extras = new DisplayManager();
			
			this.shortLabel = shortLabel;
			this.longLabel = longLabel;
			this.commandType = commandType;
			this.priority = priority;
	}

	/**
	 * Fills sharedSlots[2], which must be a byte array of at least 10 entries, with bytes of two
	 * parsed ints, then tests whether bytes 1 and 9 sum to more than 5. A non-numeric setting
	 * string makes parseInt throw NumberFormatException.
	 */
	protected static boolean verifyChecksum(int pads, int offset)
	{
		int fault = Integer.parseInt(BaseScreen.settingValues[1]);
		for (int p = offset; p < 8; ++p)
			((byte[])sharedSlots[2])[p] = (byte)(fault >> ((3-p)<<3));
		
		fault = Integer.parseInt((String)sharedSlots[1]);
		for (int p = 0; p < 4; ++p)
			((byte[])sharedSlots[2])[p] = (byte)(fault >> ((3-p)<<3));
		
		byte chk1 = ((byte[])sharedSlots[2])[1];
		byte chk2 = ((byte[])sharedSlots[2])[9];
		return (chk1+chk2)>5;
	}
	
	protected final Object retrieve(Object value)
	{
		Object v1 = null;
		Object v2 = null;
		try {
			// On a non-null resolved value, data is cleared so later calls key by the short label,
			// and swapShared is also called with value. An IllegalArgumentException yields null.
			v1 = DisplayManager.errorLogger.resolve(((Hashtable)Cache2.lookup((ByteReader)Component.defaultValue, this)).get( data==null ? getShortLabel() : data));
			if (v1 != null) {
				data=null;
				v2 = DisplayManager.fallback.swapShared(value);
			}
		} catch (IllegalArgumentException ex) {
		}
		
		return v1 != null ? v1 : v2;
	}


	protected final Object store(Object value)
	{
		Object v1 = null;
		Object v2 = null;
		try {
			// Same flow as retrieve, but it resolves the previous mapping that Hashtable.put
			// returns.
			v1 = DisplayManager.errorLogger.resolve(((Hashtable)Cache2.lookup((ByteReader)Component.defaultValue, this)).put( data==null ? getShortLabel() : data, value));
			if (v1 != null) {
				data=null;
				v2 = DisplayManager.fallback.swapShared(value);
			}
		} catch (IllegalArgumentException ex) {
		}
		return v1 != null ? v1 : v2;
	}

	public String getShortLabel()
	{return shortLabel;}

	public int getCommandType()
	{return commandType;}
	
	public int getPriority()
	{return priority;}
	
	public String formatLabel(Object target, String format)
	{
		Registry buffer = format!=null ? ((SignatureCheckAd)AbstractView.name).verify(format, target) : null;
		// The result always starts with format and data joined as strings, so a null shows as
		// "null".
		return  format + data + (buffer==null ? "" : Registry.getValue(1, 2));
	};
	
	protected String shortLabel = null;
	protected String longLabel = null;
	private int commandType = 0;
	protected int priority = 0;
	public Object data = null;
	public DisplayManager extras = null;
	
	public static Object[] sharedSlots = null;
};
