/*
 * Base64 codec using the A-Z, a-z, 0-9, '+', '/' alphabet, with lookup tables built once in a
 * static block. Encoding pads with '='. Decoding demands a length that is a multiple of 4, strips
 * trailing '=' and rejects characters outside the alphabet.
 */
package com.jalrorel.sdk.android;

public final class Base64Codec {
	private static final String lineSeparator;
	private static char encodeTable[];
	private static byte[] decodeTable;

	static {
		lineSeparator = System.getProperty("line.separator");

		encodeTable = new char[64];

		// A..Z = 0..25
		int i = 0;
		for(char c = 'A'; c <= 'Z'; ++c, ++i) {
			encodeTable[i] = c;
		}
		// a..z = 26..51
		for(char c = 'a'; c <= 'z'; ++c, ++i) {
			encodeTable[i] = c;
		}
		// 0..9 = 52..61
		for(char c = '0'; c <= '9'; ++c, ++i) {
			encodeTable[i] = c;
		}
		// + = 62
		encodeTable[i] = '+';
		// / = 63
		encodeTable[i + 1] = '/';

		// Indexed by ASCII code, with -1 marking characters outside the alphabet, '=' included.
		decodeTable = new byte[128];

		for(i = 0; i < decodeTable.length; ++i) {
			decodeTable[i] = -1;
		}

		for(i = 0; i < 64; ++i) {
			decodeTable[encodeTable[i]] = (byte)i;
		}
	}


	private Base64Codec() {}

	public static String encodeToString(String str) {
		return new String(encode(str.getBytes()));

	}

	public static byte[] decodeString(String str) {
		return decode(str.toCharArray());
	}

	public static byte[] decode(char[] data) {
		return decodeRange(data, 0, data.length);
	}

	public static byte[] decodeRange(char[] data, int offset, int count) {
		int len = count;

		// Sanity
		if(len % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded " + "input string is not a multiple of 4.");
		}

		// Determine the padding length
		while(len > 0 && data[offset + len - 1] == '=') {
			--len;
		}

		// For example, "TQ==" strips to 2 characters, giving 3*2/4 = 1 byte.
		int outLen = 3 * len / 4;

		// Parse
		byte[] out = new byte[outLen];

		// The last group may hold only 2 or 3 characters after stripping. Missing ones read as 'A'
		// (0), and the emit guards drop the surplus bytes.
		for(int i = offset, e = offset + len, io = 0; i < e;) {
			// Parse the next 4 bytes
			char c0 = data[i++];
			char c1 = data[i++];

			char c2 = 'A';
			if(i < e) {
				c2 = data[i++];
			}

			char c3 = 'A';
			if(i < e) {
				c3 = data[i++];
			}

			// Characters above 127 would index past decodeTable.
			if(c0 > '\177' || c1 > '\177' || c2 > '\177' || c3 > '\177') {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			// Map into [0..63]
			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];

			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];

			if(b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in " + "Base64 encoded data.");
			}

			// Calculate
			int a0, a1, a2;

			// Four 6-bit values form 24 bits, split into 3 bytes. For "TWFu", the values 19, 22, 5
			// and 46 give 77, 97, 110, which is "Man".
			a0 = (b0 << 2) | (b1 >>> 4);
			a1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			a2 = ((b2 & 3) << 6) | b3;

			// Emit
			if(io < outLen) {
				out[io++] = (byte)a0;
			}
			if(io < outLen) {
				out[io++] = (byte)a1;
			}
			if(io < outLen) {
				out[io++] = (byte)a2;
			}
		}

		return out;
	}

	public static char[] encode(byte[] data) {
		return encodeRange(data, 0, data.length);
	}

	public static char[] encodeRange(byte[] data, int offset, int count) {
		// This is the number of significant output characters, and positions at or past it become
		// '='. One input byte gives 2, so two '=' follow, and two bytes give 3, so one '='
		// follows.
		int outLen = (count * 4 + 2) / 3;

		// Output array
		char[] out = new char[4 * ((count + 2) / 3)];

		for(int i = offset, e = offset + count, o = 0; i < e;) {
			// Get the next 3 bytes
			int i0 = data[i++] & 0xff;

			int i1 = 0;
			if(i < e) {
				i1 = data[i++] & 0xff;
			}

			int i2 = 0;
			if(i < e) {
				i2 = data[i++] & 0xff;
			}

			// Calculate the first 2 bytes
			int b0 = i0 >>> 2;
			int b1 = ((i0 & 3) << 4) | (i1 >>> 4);

			// Calculate the last two bytes
			int b2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int b3 = i2 & 0x3f;

			// Emit
			out[o++] = encodeTable[b0];
			out[o++] = encodeTable[b1];

			out[o] = (o < outLen) ? encodeTable[b2] : '=';
			o++;
			out[o] = (o < outLen) ? encodeTable[b3] : '=';
			o++;
		}

		return out;
	}
}
