package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;

public interface DataWriter2 extends Connection {
  public abstract DataOutputStream openWriter() throws IOException;
}
