/*
 * Turns one ISO 8583 message into a map from field name to string. parse finds the layout,
 * optionally reads the header, and stores the two-byte BCD message type as MSG_ID. It then reads
 * the primary bitmap and, if its first bit is set, a secondary one, and decodes each set field in
 * bit order from the same stream. Order matters because each field starts where the one before
 * ended. Every read goes through read, so a short message raises EOFException rather than yielding
 * a partly filled field.
 */
package com.allaria.mpos.http.iso8583;

import com.allaria.mpos.http.iso8583.Iso8583.Field;
import com.allaria.mpos.http.iso8583.Iso8583.Type;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an 8583 message into field values keyed by field name (the message type as MSG_ID).
 */
public class Iso8583Parser {

	/**
	 * @param withHeader true when the data starts with the header (TPDU, HEAD), false when it starts
	 *                   with the message type
	 */
	public static Map<String, String> parse(String config, byte[] data, boolean withHeader)
			throws Iso8583Exception, CodecException, IOException {
		Iso8583 iso = new Iso8583Configuration().getIso8583(config);
		if (iso == null) {
			throw new Iso8583Exception("no 8583 configuration " + config);
		}
		Map<String, String> out = new HashMap<String, String>();
		InputStream in = new ByteArrayInputStream(data);
		if (withHeader) {
			parseHeader(iso, in, out);
		}
		out.put("MSG_ID", AsciiCodec.bcd2AscStr(read(in, 2)));
		byte[] bitmap = read(in, 8);
		// The top bit of the first byte flags a secondary bitmap. For example, a first byte of
		// 0xF2 gives 16 bitmap bytes and fields up to 128.
		if ((bitmap[0] & 0x80) != 0) {
			byte[] both = new byte[16];
			System.arraycopy(bitmap, 0, both, 0, 8);
			System.arraycopy(read(in, 8), 0, both, 8, 8);
			bitmap = both;
		}
		// Starts at bit 2 because bit 1 is only the secondary-bitmap flag.
		for (int n = 2; n <= bitmap.length * 8; n++) {
			// For field 11: byte (10 / 8) = 1 and mask 0x80 >> 2 = 0x20.
			if ((bitmap[(n - 1) / 8] & (0x80 >> ((n - 1) % 8))) == 0) {
				continue;
			}
			Field f = iso.getField(n);
			// A set bit with no configured field stops parsing, since its width is unknown and
			// nothing after it could be located.
			if (f == null) {
				throw new Iso8583Exception("field " + n + " not in " + config);
			}
			out.put(f.name, decode(f, in));
		}
		return out;
	}

	/** Reads the header pseudo-fields (TPDU, HEAD) into head. */
	public static void parseHeader(Iso8583 iso, InputStream in, Map<String, String> head)
			throws Iso8583Exception, IOException, CodecException {
		if (iso == null) {
			throw new Iso8583Exception("no 8583 configuration");
		}
		for (String[] h : iso.header) {
			head.put(h[0], AsciiCodec.bcd2AscStr(read(in, (Integer.parseInt(h[1]) + 1) / 2)));
		}
	}

	static String decode(Field f, InputStream in) throws IOException, CodecException {
		int length = f.length;
		if (f.lengthDigits != 0) {
			// With 2 length digits one BCD byte is read, otherwise two. For example, the prefix
			// 0x01 0x23 gives 123.
			length = Integer.parseInt(AsciiCodec.bcd2AscStr(read(in, f.lengthDigits == 2 ? 1 : 2)));
		}
		if (f.type == Type.NUMERIC) {
			String digits = AsciiCodec.bcd2AscStr(read(in, (length + 1) / 2));
			// BCD gives twice as many digits as bytes. A fixed 3-digit field reads 2 bytes (4
			// digits) and keeps the last 3, while a variable 19-digit PAN reads 10 bytes (20
			// digits) and keeps the first 19.
			return f.lengthDigits == 0 ? digits.substring(digits.length() - length) : digits.substring(0, length);
		}
		byte[] data = read(in, length);
		// TEXT bytes are decoded with Iso8583Composer's TEXT charset.
		return f.type == Type.BINARY ? AsciiCodec.bcd2AscStr(data) : new String(data, Iso8583Composer.TEXT);
	}

	private static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			// InputStream.read may return fewer bytes than asked, so the loop continues until n
			// bytes are read or the stream ends.
			int r = in.read(b, off, n - off);
			if (r < 0) {
				throw new EOFException("message ends inside a field");
			}
			off += r;
		}
		return b;
	}
}
