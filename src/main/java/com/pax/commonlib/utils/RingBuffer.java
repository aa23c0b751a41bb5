package com.pax.commonlib.utils;

/**
 * A fixed-size byte queue between a reader thread that writes and a caller that reads; reads don't
 * wait. When full, the oldest bytes are overwritten.
 */
public class RingBuffer {
	private final byte[] buf;
	private int head;
	private int count;

	public RingBuffer(int size) {
		buf = new byte[size];
	}

	public synchronized void write(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			buf[(head + count) % buf.length] = data[i];
			if (count < buf.length) {
				count++;
			} else {
				head = (head + 1) % buf.length;
			}
		}
	}

	/** Copies up to length bytes into to[offset...]; returns how many (0 when empty). */
	public synchronized int read(byte[] to, int offset, int length) {
		int n = Math.min(length, count);
		for (int i = 0; i < n; i++) {
			to[offset + i] = buf[head];
			head = (head + 1) % buf.length;
		}
		count -= n;
		return n;
	}

	public synchronized void reset() {
		head = 0;
		count = 0;
	}
}
