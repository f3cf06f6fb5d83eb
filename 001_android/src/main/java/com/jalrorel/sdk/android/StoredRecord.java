package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record that is read from and written to a data stream; null strings are stored as a marker.
 */
public class StoredRecord extends Descriptor {

	public StoredRecord(
		final int recordId, final String name, final String category, final String description, final long lastModified,
		final String path
	){
		this.recordId = recordId;
		this.name = name;
		this.category = category;
		this.description = description;
		this.lastModified = lastModified;
		this.path = path;
	}

	/**
	 * static factory, reads next entry from stream
	 */
	public static final StoredRecord read(final DataInputStream dis) throws IOException {
		//Read
		return new StoredRecord(
		    dis.readInt(),
		    UiTask.nullIfSentinel(dis.readUTF()),
		    UiTask.nullIfSentinel(dis.readUTF()),
		    UiTask.nullIfSentinel(dis.readUTF()),
		    dis.readLong(),
		    UiTask.nullIfSentinel(dis.readUTF())
		);
	}

	/**
	 * write next entry to stream
	 */
	public void write(final DataOutputStream dos) throws IOException {
		//Write
		dos.writeInt(recordId);
		dos.writeUTF(UiTask.toSentinel(name));
		dos.writeUTF(UiTask.toSentinel(category));
		dos.writeUTF(UiTask.toSentinel(description));
		dos.writeLong(lastModified);
		dos.writeUTF(UiTask.toSentinel(path));
	}

}
