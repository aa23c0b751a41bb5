/*
 * Converts between bytes and hex text and packs shorts and ints into bytes, most significant byte
 * first.
 */
package com.pax.commonlib.convert;

/**
 * Byte conversions of the PAX library; numbers are big-endian.
 */
public class Convert {

	/** Each byte as two upper-case hex characters. */
	public static String bcd2Str(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}

	/** Hex text packed two characters to a byte (an odd length takes a leading 0). */
	public static byte[] str2Bcd(String str) {
		if (str == null) {
			return null;
		}
		if ((str.length() & 1) == 1) {
			str = "0" + str;
		}
		byte[] out = new byte[str.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// High nibble from the first character, low from the second: "1A" gives 0x1A.
			out[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4) | Character.digit(str.charAt(2 * i + 1), 16));
		}
		return out;
	}

	public static short byteArray2Short(byte[] data, int offset) {
		// Bytes FF FE give -2, since the result is a signed short.
		return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	public static int byteArray2Int(byte[] data, int offset) {
		// Masking with 0xFF stops sign extension; bytes 00 00 01 00 give 256.
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
				| (data[offset + 3] & 0xFF);
	}

	public static void short2ByteArray(short value, byte[] to, int offset) {
		to[offset] = (byte) (value >> 8);
		to[offset + 1] = (byte) value;
	}

	/**
	 * 0x01020304 is written as 01 02 03 04 from offset to offset+3; the array must have room.
	 */
	public static void int2ByteArray(int value, byte[] to, int offset) {
		to[offset] = (byte) (value >> 24);
		to[offset + 1] = (byte) (value >> 16);
		to[offset + 2] = (byte) (value >> 8);
		to[offset + 3] = (byte) value;
	}
}
