package com.allaria.mpos.http.iso8583;

import com.allaria.mpos.http.iso8583.Iso8583.Field;
import com.allaria.mpos.http.iso8583.Iso8583.Type;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeSet;

/**
 * Builds an 8583 message from field values keyed by field name.
 */
public class Iso8583Composer {

	static final Charset TEXT = Charset.forName("GBK");

	/**
	 * @param mustFields     field numbers separated by '|'
	 * @param optionalFields likewise; both lists are sent where the body holds a value
	 * @param complete       true: the whole message (header, type, bitmap, fields, MAC);
	 *                       false: what the MAC is computed over (type, bitmap with the MAC bit,
	 *                       the fields before the MAC)
	 */
	public byte[] compose(String mustFields, String optionalFields, String typeCode, Map<String, String> body,
			String config, boolean complete) {
		Iso8583 iso = new Iso8583Configuration().getIso8583(config);
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (String list : new String[] { mustFields, optionalFields }) {
			if (list == null) {
				continue;
			}
			for (String no : list.split("\\|")) {
				if (no.trim().length() == 0) {
					continue;
				}
				int n = Integer.parseInt(no.trim());
				Field f = iso.getField(n);
				if (f == null) {
					throw new IllegalArgumentException("no field " + n + " in " + config);
				}
				boolean mac = n == 64 || n == 128;
				if (body.get(f.name) != null || mac && !complete) {
					numbers.add(n);
				}
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (complete) {
				for (String[] h : iso.header) {
					out.write(AsciiCodec.ascStr2Bcd(pad(body.get(h[0]), Integer.parseInt(h[1]))));
				}
			}
			out.write(AsciiCodec.ascStr2Bcd(typeCode));
			boolean secondary = !numbers.isEmpty() && numbers.last() > 64;
			byte[] bitmap = new byte[secondary ? 16 : 8];
			if (secondary) {
				bitmap[0] |= (byte) 0x80;
			}
			for (int n : numbers) {
				bitmap[(n - 1) / 8] |= (byte) (0x80 >> ((n - 1) % 8));
			}
			out.write(bitmap);
			for (int n : numbers) {
				if (!complete && (n == 64 || n == 128)) {
					continue;
				}
				out.write(encode(iso.getField(n), body.get(iso.getField(n).name)));
			}
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		} catch (CodecException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	static byte[] encode(Field f, String value) throws CodecException, java.io.IOException {
		byte[] data;
		int length;
		if (f.type == Type.NUMERIC) {
			length = f.lengthDigits == 0 ? f.length : value.length();
			// A fixed field is right-aligned (leading zeros), a variable one left-aligned.
			data = AsciiCodec.ascStr2Bcd(f.lengthDigits == 0 ? pad(value, f.length) : value);
		} else if (f.type == Type.BINARY) {
			data = AsciiCodec.ascStr2Bcd(value);
			length = data.length;
		} else {
			data = value.getBytes(TEXT);
			if (f.lengthDigits == 0) {
				if (data.length > f.length) {
					throw new CodecException("field " + f.number + " longer than " + f.length);
				}
				// Fixed text is left-aligned, filled with spaces.
				byte[] fixed = new byte[f.length];
				java.util.Arrays.fill(fixed, (byte) ' ');
				System.arraycopy(data, 0, fixed, 0, data.length);
				data = fixed;
			}
			length = data.length;
		}
		if (f.lengthDigits != 0 ? length > f.length : f.type == Type.BINARY && length != f.length) {
			throw new CodecException("field " + f.number + " does not fit " + f.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (f.lengthDigits != 0) {
			out.write(AsciiCodec.ascStr2Bcd(pad(String.valueOf(length), f.lengthDigits == 2 ? 2 : 4)));
		}
		out.write(data);
		return out.toByteArray();
	}

	static String pad(String value, int digits) throws CodecException {
		if (value == null) {
			value = "";
		}
		if (value.length() > digits) {
			throw new CodecException("\"" + value + "\" longer than " + digits);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < digits; i++) {
			sb.append('0');
		}
		return sb.append(value).toString();
	}
}
