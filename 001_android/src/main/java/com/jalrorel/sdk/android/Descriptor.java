package com.jalrorel.sdk.android;

public abstract class Descriptor
{
		public int kind = 0;
		public String name = null;
		public String value = null;
		public String label = null;
		public long size = 0L;
		public String path = null;
}
