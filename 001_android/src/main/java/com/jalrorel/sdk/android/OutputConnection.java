package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;

public interface OutputConnection extends Connection {
  public abstract DataOutputStream openDataOutputStream() throws IOException;
}
