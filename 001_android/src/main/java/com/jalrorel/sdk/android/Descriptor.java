/*
 * Plain base holding id, name, category, description, modification time and path fields.
 */
package com.jalrorel.sdk.android;

public abstract class Descriptor
{
		public int recordId = 0;
		public String name = null;
		public String category = null;
		public String description = null;
		public long lastModified = 0L;
		public String path = null;
}
