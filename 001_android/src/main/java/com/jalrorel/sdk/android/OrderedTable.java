/*
 * Pairs a Hashtable with a Vector of keys, so values are listed in the order the keys vector holds
 * them.
 */
package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class OrderedTable
{
	public Vector values()
	{
		Vector result = new Vector();
		Enumeration keyEnum = keys.elements();
		while(keyEnum.hasMoreElements()) result.addElement(map.get(keyEnum.nextElement()));
		return result;
	}
	
	public Hashtable map = new Hashtable();
	public Vector keys = new Vector();
}
