/*
 * Record made of an id, three strings, an optional icon and banner, an Endpoint array and an
 * enabled flag. It is written to a DataWriter and read back from a DataReader in the same field
 * order, so both methods must change together.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;

public class SerializableRecord
{	
	public SerializableRecord()
	{
	}

	public SerializableRecord(int id, String name, String label, String url, ComponentRecord icon, ComponentRecord banner, Endpoint[] items, boolean enabled)
	{
		this.id = id;
		this.name = name;
		this.label = label;
		this.url = url;
		this.icon = icon;
		this.banner = banner;
		this.items = items;
		this.enabled = enabled;
	}
	
	public SerializableRecord readFrom(DataReader dis) throws IOException
	{
		int count;
		id = dis.readInt();
		name = dis.readNullableString();
		label = dis.readNullableString();
		url = dis.readNullableString();
		// A boolean before each optional component tells whether it follows, matching the flags
		// writeTo emits.
		if (dis.readBoolean()) icon = ComponentRecord.read(dis);
		if (dis.readBoolean()) banner = ComponentRecord.read(dis);
		count = dis.readInt();
		// A count of zero or less leaves items as it was (null on a new record), so an empty array
		// written as count 0 reads back without an array.
		if(count>0)
		{
			items = new Endpoint[count];
			for(int i = 0; i < count; ++i) items[i] = new Endpoint().read(dis);
		}
		enabled = dis.readBoolean();
		
		return this;
	}
	
	public void writeTo(DataWriter dos) throws IOException
	{
		dos.writeInt(id);
		dos.writeString(name);
		dos.writeString(label);
		dos.writeString(url);
		dos.writeBoolean(icon!=null);
		if (icon!=null) icon.write(dos);
		dos.writeBoolean(banner!=null);
		if (banner!=null) banner.write(dos);
		dos.writeInt(items==null ? 0 : items.length);
		if(items!=null) for (int i=0; i<items.length; ++i) items[i].write(dos);
		dos.writeBoolean(enabled);
	}

	public String toString()
	{
		return super.toString();
	}
	
	public int id = 0;
	public String name = null;
	public String label = null;
	public String url = null;
	public ComponentRecord icon = null;
	public ComponentRecord banner = null;
	public Endpoint[] items = null;
	public boolean enabled = false;
}
