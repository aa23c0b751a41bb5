/*
 * Deflates and inflates zlib data held in byte arrays; each call makes its own Deflater or
 * Inflater and frees it before returning.
 */
package com.allaria.mpos.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression of an 8583 message body (zlib), used when the message header asks for it.
 */
public class Compress {

	/**
	 * Only the first length bytes of data are compressed; output is collected 1024 bytes at a time
	 * until the deflater reports the stream finished.
	 */
	public byte[] compressData(byte[] data, int length) {
		Deflater deflater = new Deflater();
		deflater.setInput(data, 0, length);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public byte[] deCompressData(byte[] data, int length) {
		Inflater inflater = new Inflater();
		inflater.setInput(data, 0, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero bytes while more input is needed means the stream was cut short, so what
				// was inflated so far is returned instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
