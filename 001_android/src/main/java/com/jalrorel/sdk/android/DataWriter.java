package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataWriter extends DataOutputStream {

    public DataWriter(OutputStream out) {
        super(out);
    }

    public final void writeCounter(Counter counter) throws IOException {
        counter.write(this);
    }

    // inverse of DataReader.readNullableString: keyed hex pairs of the UTF-8 bytes, null as a marker
    public final void writeString(String value) throws IOException {
        byte[] bytes = SdkUtils.writeUtfBytes(value == null ? "_1dRe3seTv3_" : value, false);
        writeUTF(SdkUtils.hexEncodeKeyed(bytes, LicenseCache.decodeKey.get()));
    }
}
