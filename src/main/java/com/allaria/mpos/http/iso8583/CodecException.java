package com.allaria.mpos.http.iso8583;

/**
 * A value that can't be turned into the bytes of its field, or bytes that can't be read back.
 */
public class CodecException extends Exception {

	public CodecException(String message) {
		super(message);
	}
}
