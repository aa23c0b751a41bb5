/*
 * Builds an ISO 8583 sign-in message of type 0800 once at class load, sends it over a raw TCP
 * socket and parses the reply, for manual testing. The static unmacmessage is shared state: main
 * replaces it with a copy whose bytes after the first 13 are compressed, and send then transmits
 * whatever it currently holds. main sends one message and decompresses the reply before parsing
 * it. send spreads the message across THREADS_NUM threads, collects the replies in the static
 * result queue and parses them without decompressing.
 */
package com.allaria.mpos.utils;

import com.allaria.mpos.http.iso8583.Iso8583Composer;
import com.allaria.mpos.http.iso8583.Iso8583Parser;
import com.allaria.mpos.http.iso8583.utils.J8583Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket测试类
 *
 */
public class SocketTest {

	static final int THREADS_NUM = 1;

    static final String host = "203.0.113.4";
	
	static final int port = 6665;
	
	static final Logger log = LoggerFactory.getLogger(SocketTest.class);

	/**
	 * A concurrent queue because worker threads in send add to it at the same time; it is never
	 * cleared, so each later send call parses earlier replies again.
	 */
	private static final Queue<byte[]> result = new ConcurrentLinkedQueue<byte[]>();

    static byte[] unmacmessage = composeSignin2();
	
	public static byte[] composeSignin2() {
		// tx code / field of body
		String typeCode = "0800";
		String mustFields = "11|60|62|63|78|83|104|111|113|114|116";
		String optionalFields = "";
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("TPDU", "6000010000");
		body.put("HEAD", "600011941F94");
		body.put("CSEQ_NO", "001574");
		body.put("RESE_PRI_60", "00000004003005005");
		body.put("RESE_PRI_62", "53657175656E6365204E6F3136303030305358582D3533303031333236");
		body.put("RESE_PRI_63", "01");
		body.put("TXN_RSV1", "2203.000.113.003");
		body.put("TRM_OPERAT", "01");
		body.put("DEVISE_SN", "A001502053001326");
		body.put("POS_HEALTH", "0000000004010001000100031117175632");
		body.put("INF_SYNC", "4000000000");
		body.put("APP_NUM", "3");
		body.put("APP_VER", "1.94");

		Map<String, Object> packet = new HashMap<String, Object>();
		packet.put("mustFields", mustFields);
		packet.put("optionalFields", optionalFields);
		packet.put("typeCode", typeCode);

		byte[] unmacmessage = new Iso8583Composer().compose(mustFields, optionalFields, typeCode, body, "pos", true);
		return J8583Util.getLength(unmacmessage);
	}
	/**
	 * Keeps the first 13 bytes as they are and compresses only the rest, so source must be at
	 * least 13 bytes long or the body array size goes negative and allocation throws.
	 */
	public static byte[] compress(byte[] source) {
		byte[] header = new byte[13];
		byte[] body = new byte[source.length - 13];
		System.arraycopy(source, 0, header, 0, 13);
		System.arraycopy(source, 13, body, 0, source.length - 13);
		Compress compress = new Compress();
		byte[] body_compressed = compress.compressData(body, body.length);
		return addAll(header, body_compressed);
	}

	static int index = 0;

	/**
	 * Synchronized so that concurrent callers each get a distinct value; the first call returns 0.
	 */
	public synchronized static int getIndex() {
		return index++;
	}

	/**
	 * 发送pos报文
	 */
	public static byte[] sendPosMsg(int index) throws Exception {
		long sum = 0;
		
		Socket socket = new Socket();
		try {
		socket.setKeepAlive(true);
		long start = System.currentTimeMillis();
		// Connecting gives up after 20000 ms, and the time spent connecting is added to sum for
		// the log line below.
		socket.connect(new InetSocketAddress(host, port), 20000);
		if (socket.isConnected()) {
			System.out.println(host + "socket 建立成功！ ");
			
		}
		long end = System.currentTimeMillis();
		sum += (end - start);
		OutputStream out = socket.getOutputStream();
		start = System.currentTimeMillis();
		out.write(unmacmessage);
		out.flush();
		// 这里才是等待
		InputStream in = socket.getInputStream();

		byte[] buffer = new byte[2048];
		// Only one read is made, so the reply is whatever arrived in that call, at most 2048
		// bytes; an end-of-stream result of -1 becomes an empty array through Math.max below.
		int len = in.read(buffer);
		end = System.currentTimeMillis();
		// Integer division prints whole seconds, e.g. a 1500 ms round trip prints 1.
		System.out.println("签到处理时间： "+ ( end-start)/1000);
		
		System.out.println("recevie " + len + " bytes");
		log.info(" [Receive] time:[{}+{}={}] ,recevie {} bytes , content={}", sum, (end - start), (end - start + sum), len, "");
		in.close();
		out.close();
		socket.close();
		return Arrays.copyOf(buffer, Math.max(len, 0));
		} finally {
			// Runs even when connecting or reading throws; closing a socket that is already closed
			// has no effect.
			socket.close();
		}
	}

	public static void main() throws Exception {
		
		System.out.println(byte2HexStr(unmacmessage, false));
		// Replaces the shared message with its compressed form, so a second call compresses the
		// already compressed bytes again, and send transmits the compressed form.
		unmacmessage = compress(unmacmessage);
		System.out.println(byte2HexStr(unmacmessage, false));
		byte[] result = sendPosMsg(getIndex());
		if (result.length > 0) {
			System.out.println("result.length ====" + result.length);
			try { // 解析返回报文
				System.out.println(byte2HexStr(result, false));
				// Treats the reply as compressed after its first 13 bytes, mirroring compress.
				Map<String, String> response = DeCompressParser(result);
				System.out.println("response:" + response.toString());

			} catch (Exception e) {
				log.error("出错报文info:{}", byte2HexStr(result, false));
			}

		} else {
			System.out.println("no data received");
		}
	}
	// 测试解报文
	public static void testParser() {
		try {
			String source = "009E600001000060311031143100000093F973C4E9DE3BCDFA7C5CB7DF2334E245FE1E43990E1406214E2AD72A93D903983C69EAABF1E1DF8E13DD49C6A807A8C818A8ABE5777D2F422B37B352CE8BAFC6502456BD4FBDF67E7F749396EC3CE4A2396232FF0E9D2719EB32D53DB1179739437BE28B948CA854EA9B60E7D1AB16DED1D0";
			// Runs the sample reply through the same decompress-then-parse path as main and prints
			// every field; any error is only printed.
			Map<String, String> result = DeCompressParser(hexToByteArray(source));
			Set<String> key = result.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String s = it.next();
				System.out.println(s + " ====" + result.get(s));

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void send() throws Exception {

		System.out.println(byte2HexStr(unmacmessage, false));
		Thread[] threads = new Thread[THREADS_NUM];
		for (int i = 0; i < THREADS_NUM; i++) {
			// An exception in a worker is only printed and adds nothing to result, so the parse
			// loop can see fewer replies than threads.
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					long starttime = System.currentTimeMillis();
					try {
						result.add(sendPosMsg(getIndex()));// 发送报文
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.info("process{} , time={}ms", Thread.currentThread().getName(), System.currentTimeMillis() - starttime);
				}
			}, "测试线程" + i);
		}
		long start = System.currentTimeMillis();
		log.info("start time={}s", start);
		System.out.println("start time={}s " + start);
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		long endtime = System.currentTimeMillis();
		log.info("requests={} , sum time={}ms，starttime = {},endtime = {}", THREADS_NUM, (endtime - start), start, endtime);
		// 循环解析
		for (byte[] buffer : result) {
			try { // 解析返回报文
				// Parser skips the 13-byte header without decompressing, unlike the path in main.
				Map<String, String> response = Parser(buffer);
				log.info("response:" + response.toString());
				System.out.println("response:" + response.toString());
			} catch (Exception e) {
				log.error("出错报文info:{}", byte2HexStr(buffer, false));
			}
		}
	}

	/**
	 * Prefixes a two-byte big-endian length by way of a hex string: 300 becomes 12c, is padded to
	 * 000012c, cut to its last four digits 012c and stored as 0x01, 0x2C. Lengths above 0xFFFF
	 * keep only their low 16 bits, e.g. 70000 (0x11170) yields 0x11, 0x70.
	 */
	protected static byte[] getLength(byte[] data) {
		// 补前两个字节，报文长度
		int headLen = data.length;
		String headLenstr = Integer.toHexString(headLen);
		headLenstr = "0000" + headLenstr;
		headLenstr = headLenstr.substring(headLenstr.length() - 4);
		byte[] bts = new byte[headLenstr.length() / 2];
		int i = 0;
		for (int j = 0; j < bts.length; j++) {
			bts[j] = (byte) Integer.parseInt(headLenstr.substring(i, i + 2), 16);
			i = i + 2;
		}

		return addAll(bts, data);
	}

	/**
	 * When one array is null the result is a copy of the other, and when both are null it is null.
	 */
	public static byte[] addAll(final byte[] array1, final byte... array2) {
		final byte[] joinedArray;

		if (array1 == null) {
			joinedArray = clone(array2);
		} else if (array2 == null) {
			joinedArray = clone(array1);
		} else {
			joinedArray = new byte[array1.length + array2.length];
			System.arraycopy(array1, 0, joinedArray, 0, array1.length);
			System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
		}
		return joinedArray;
	}

	public static byte[] clone(final byte[] array) {
		return array == null ? null : array.clone();
	}

	/**
	 * 跳过前13个字节后解析
	 */
	public static Map<String, String> Parser(byte[] data) throws Exception {

		// Data shorter than 13 bytes makes this size negative, and the allocation throws.
		byte[] d8583 = new byte[data.length - 13];
		System.arraycopy(data, 13, d8583, 0, d8583.length);

		return Iso8583Parser.parse("pos", d8583, false);
	}

	// 解压缩后解析
	public static Map<String, String> DeCompressParser(byte[] data) throws Exception {
		byte[] d8583 = new byte[data.length - 13];
		System.arraycopy(data, 13, d8583, 0, d8583.length);

		Compress compress = new Compress();
		d8583 = compress.deCompressData(d8583, d8583.length);
		return Iso8583Parser.parse("pos", d8583, false);
	}

	public static String byte2HexStr(byte[] b, boolean blank) {
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension: byte -85 would otherwise format as ffffffab
			// instead of ab. Single digits such as 5 are padded to 05.
			String stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
			if (blank) {
				sb.append(" ");
			}
		}

		return sb.toString().toUpperCase().trim();
	}

	private static byte[] composeSignin() {
		byte[] bs = null;
		try {
			bs = hexToByteArray("00D36000010000603100311F310200B020048020C08810000C21000002D000000000000000999999001001022000326226220181715854D49125200013817132313836393431373833363532383335383131303030303135360600000000000000001422000001000500163632313033302A2A2A2A2A2A3635343020313030303034363030323236313332323737353301213131303030313030353030303030303032303030301034303030303030303030322020202020312E3331202020202020001700000000000100050001004A0327093132");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bs;
	}

	private static byte[] hexToByteArray(String hexa) throws Exception {
		if (hexa == null) {
			throw new Exception("hex string is null.");
		}
		// Odd lengths are rejected because each byte needs two hex digits, and a non-hex pair
		// makes parseInt throw NumberFormatException; e.g. 0A1F gives 0x0A, 0x1F.
		if (hexa.length() % 2 != 0) {
			throw new Exception("hex string's length must be even, actual: " + hexa.length());
		}
		byte[] b = new byte[hexa.length() / 2];
		int i = 0;
		for (int j = 0; j < b.length; j++) {
			b[j] = (byte) Integer.parseInt(hexa.substring(i, i + 2), 16);
			i = i + 2;
		}
		return b;
	}

}
