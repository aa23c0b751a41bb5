package com.allaria.mpos.http.iso8583.utils;

/**
 * The frame of the POS link: each message goes with its length before it, two bytes big-endian.
 */
public class J8583Util {

	public static byte[] getLength(byte[] message) {
		byte[] framed = new byte[message.length + 2];
		framed[0] = (byte) (message.length >> 8);
		framed[1] = (byte) message.length;
		System.arraycopy(message, 0, framed, 2, message.length);
		return framed;
	}
}
