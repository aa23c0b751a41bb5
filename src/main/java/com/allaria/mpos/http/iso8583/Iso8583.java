package com.allaria.mpos.http.iso8583;

import java.util.Map;
import java.util.TreeMap;

/**
 * One 8583 message layout: the header pseudo-fields (TPDU, HEAD) and, by field number, each
 * field's name and format.
 */
public class Iso8583 {

	/** How a field's value travels. */
	public enum Type {
		/** Digits (and track separators), two to a byte. */
		NUMERIC,
		/** Text, one byte a character. */
		TEXT,
		/** Bytes, written in the map as hex text. */
		BINARY
	}

	public static class Field {
		public final int number;
		public final String name;
		public final Type type;
		/** Fixed length, or the maximum for a variable one (digits, characters or bytes). */
		public final int length;
		/** 0 fixed, 2 LLVAR, 3 LLLVAR. */
		public final int lengthDigits;

		Field(int number, String name, Type type, int length, int lengthDigits) {
			this.number = number;
			this.name = name;
			this.type = type;
			this.length = length;
			this.lengthDigits = lengthDigits;
		}

		@Override
		public String toString() {
			return number + ":" + name + "(" + type + (lengthDigits == 0 ? " " : " var ") + length + ")";
		}
	}

	public final String name;
	/** Header pseudo-fields in order: name and digit count (packed two to a byte). */
	public final String[][] header;
	private final Map<Integer, Field> fields = new TreeMap<Integer, Field>();

	Iso8583(String name, String[][] header) {
		this.name = name;
		this.header = header;
	}

	void add(int number, String name, Type type, int length, int lengthDigits) {
		fields.put(number, new Field(number, name, type, length, lengthDigits));
	}

	public Field getField(int number) {
		return fields.get(number);
	}

	@Override
	public String toString() {
		return "Iso8583[" + name + " " + fields.values() + "]";
	}
}
