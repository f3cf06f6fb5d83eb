package com.jalrorel.sdk.android;

import java.io.IOException;

// Link of a news item or a menu entry: label, icon, action and name ("download", "more")
public class Endpoint
{
	public Endpoint()
	{
	}

	public Endpoint(String label, String icon, String action, String name)
	{
		this.label = label;
		this.icon = icon;
		this.action = action;
		this.name = name;
	}

	public Endpoint read(DataReader dis) throws IOException
	{
		label = dis.readNullableString();
		icon = dis.readNullableString();
		action = dis.readNullableString();
		name = dis.readNullableString();
		return this;
	}

	public void write(DataWriter dos) throws IOException
	{
		dos.writeString(label);
		dos.writeString(icon);
		dos.writeString(action);
		dos.writeString(name);
	}

	public String label = null;
	public String icon = null;
	public String action = null;
	public String name = null;
}
