package com.allaria.mpos.data.entity;

/**
 * One BER-TLV element of EMV data, in hex text.
 */
public class Tlv {
	private final String tag;
	private final String length;
	private final String value;

	public Tlv(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}

	/** Tag, length and value as they were in the data. */
	@Override
	public String toString() {
		return tag + length + value;
	}
}
