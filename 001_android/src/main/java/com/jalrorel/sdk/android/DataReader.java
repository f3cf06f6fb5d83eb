/*
 * Adds whole-stream reads, text-line reads, record reads and key-decoded string reads on top of
 * DataInputStream.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DataReader extends DataInputStream {

    public DataReader(InputStream in) {
        super(in);
    }

    public final byte[] readAllBytes() throws IOException {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count;
        // Reads in 1024-byte chunks until end of stream; an empty stream gives an empty array.
        while ((count = read(buf)) != -1) {
            baos.write(buf, 0, count); // write buffer to baos
        }
        return baos.toByteArray();
    }

    public final String readTextLine() throws IOException {
    	StringBuffer buf = new StringBuffer();
    	int b;
    	try {
	    	// A line ends at CR or LF, and after a CR one more byte is consumed. End of stream
	    	// ends the line without error. An empty line returns null, the same as end of input.
	    	while ((b = readByte()) != '\r' && b != '\n') {
	    		buf.append((char)b);
	    	}
	    	if (b == '\r') readByte();
    	} catch (EOFException ee) {
    	}

    	return buf.length() > 0 ? buf.toString() : null;
    }
    
    public final Counter readRecord() throws IOException{
    	Counter counter = new Counter(0);
    	counter.read(this);    	
    	return counter;
    	
    }

	public final String readNullableString() throws IOException {
		
    	String value = readUTF();
    	// The UTF string is hex-decoded with the key currently held in LicenseCache.decodeKey. A
    	// null result and the sentinel string both come back as null.
    	byte[] bytes = SdkUtils.hexDecodeKeyed(value, LicenseCache.decodeKey.get(), false);
    	String result = SdkUtils.readUtfString(bytes, false);
    	return (result==null || "_1dRe3seTv3_".equals(result)) ? null : result;
	}
}
