package com.allaria.mpos.http.iso8583;

/**
 * A message that doesn't fit its 8583 configuration (unknown field, message too short).
 */
public class Iso8583Exception extends Exception {

	public Iso8583Exception(String message) {
		super(message);
	}
}
