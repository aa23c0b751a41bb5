package com.allaria.mpos.utils;

import com.allaria.mpos.http.iso8583.AsciiCodec;

/**
 * Bytes and their hex text.
 */
public class ByteArrayUtils {

	public static byte[] hexString2ByteArray(String hex) {
		return AsciiCodec.ascStr2Bcd(hex);
	}

	public static byte[] toByteArray(String hex) {
		return AsciiCodec.ascStr2Bcd(hex);
	}

	public static String byteArray2HexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** The characters of text as bytes (a response code "00" is two bytes '0' '0'). */
	public static byte[] getBytes(String text) {
		return text.getBytes();
	}
}
