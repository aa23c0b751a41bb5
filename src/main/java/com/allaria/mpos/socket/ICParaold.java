/*
 * Downloads IC card public keys and loads them into the card reader. A 0820 query opens the
 * exchange. Each reply's field 62 status decides whether to send more 0800 load requests ("32") or
 * a load-end request ("33"), and every reply's payload is appended to one buffer. After the socket
 * closes, setPublicKey slices that buffer into fixed-length keys and adds them to the reader one
 * at a time. The callback is null and every path returns null, so nothing is reported back.
 */
package com.allaria.mpos.socket;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.ByteArrayUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.MyPreference;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ICParaold extends BaseSocketCtrl {
	public ICParaold(BaseActivity activity, PaxXinTuoPayManager reader) {
		super(activity, reader, null);
	}

	/**
	 * Accumulates the field 62 payloads of all replies, each without its two-character status
	 * prefix.
	 */
	StringBuffer sb = new StringBuffer();
	byte[] msg = null;
	/**
	 * Number of whole keys held in sb. It is also sent back as count plus 100 in every request.
	 */
	int count;
	/**
	 * Character length of one key, taken from the most recent reply.
	 */
	int length;
	int len;
	byte[] buffer = new byte[2048];
	Map<String, String> response;

	@Override
	protected Object doInBackground(Void... params) {
		try {
			msg = composeQuery();
			if (msg == null) {
				return false;
			}
			// Every request in this exchange uses the same connection, which is closed only after
			// the last reply.
			SocketUtils.send(msg);
			buffer = new byte[2048];
			len = SocketUtils.receive(buffer);
			LogUtil.i("len=", len);
			if (len < 0) {
				return false;
			}
			response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response0:", response);
			// respond returns -1 when field 62 is missing and 0 when it has two characters or
			// fewer. Otherwise it returns 1, 2 or 3 for a "31", "32" or "33" prefix, and 0 for any
			// other prefix.
			int i = respond(response);
			// Keeps requesting while the server marks its payload with "32".
			while (i == 2) {
				msg = composeLoad();
				if (msg == null) {
					return false;
				}
				SocketUtils.send(msg);
				buffer = new byte[2048];
				len = SocketUtils.receive(buffer);
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response1:", response);
				i = respond(response);
			}
			// A "33" status triggers one load-end request, whose reply is parsed and logged but
			// not passed to respond.
			if (i == 3) {
				msg = composeLoadEnd();
				if (msg == null) {
					return false;
				}
				SocketUtils.send(msg);
				buffer = new byte[2048];
				len = SocketUtils.receive(buffer);
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response2:", response);
			}
			// Closes before the reader work. The finally block closes again.
			SocketUtils.close();
			setPublicKey();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				SocketUtils.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public byte[] composeQuery() throws InterruptedException {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("PRO_COD", "010000");
		// The query uses the in-memory batch, but the load and load-end requests read it from
		// preferences.
		bodyMap.put("RESE_PRI_60", "00" + mPOSData.getBatch_No() + "382" + mPOSData.getIcParaVer() + mPOSData.getIcPukVer());
		// Sends the decimal text of count plus 100 through Utils.toHexString. Before any reply
		// this is "100", and after three keys it is "103".
		bodyMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
		return MessageUtil.composeMsg("0820", "3|41|42|60|62|78|83", "", bodyMap);
	}

	public byte[] composeLoad() throws InterruptedException {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("PRO_COD", "010000");
		bodyMap.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "380" + mPOSData.getIcParaVer()
				+ mPOSData.getIcPukVer());
		bodyMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
		return MessageUtil.composeMsg("0800", "3|41|42|60|62|78|83|128", "", bodyMap);
	}

	public byte[] composeLoadEnd() throws InterruptedException {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("PRO_COD", "010000");
		bodyMap.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "381" + mPOSData.getIcParaVer()
				+ mPOSData.getIcPukVer());
		bodyMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
		return MessageUtil.composeMsg("0800", "3|41|42|60|62|78|83|128", "", bodyMap);
	}

	private int respond(Map<String, String> response) {
		int i = 0;
		String str = response.get("RESE_PRI_62");
		if (str == null) {
			return -1;
		} else if (str.length() <= 2) {
			return 0;
		} else {
			// Appended before the length is computed, so count covers every payload received so
			// far.
			sb.append(str.substring(2));
			// 公钥长度
			length = getICCardKeyLength(str);
			// For example, 114 accumulated characters at 38 per key gives 3. A length of 0 makes
			// this division throw, and doInBackground catches it, so no keys are added.
			count = sb.length() / length;
			if (str.indexOf("31") == 0) {
				i = 1;
			} else if (str.indexOf("32") == 0) {
				i = 2;
			} else if (str.indexOf("33") == 0) {
				i = 3;
			}
		}
		return i;
	}

	/**
	 * 根据偶数位置上DF05标签后的值返回单个公钥的长度，未找到时返回0
	 */
	private static int getICCardKeyLength(String str) {
		int i = -1;
		do {
			// Only an even index counts, so the tag must start on a hex byte boundary.
			i = str.indexOf("DF05", i + 1);
		} while (i != -1 && (i % 2 != 0));

		String lenStr;
		int length = 0;
		// A match at index 0 is treated like no match and also gives 0.
		if (i > 0) {
			lenStr = str.substring(i + 4, (i + 4) + 2);
			// A value of "04" after the tag means 38 characters per key, and anything else means
			// 46.
			if ("04".equals(lenStr)) {
				length = 38;
			}
			else {
				length = 46;
			}
		}
		return length;
	}

	/**
	 * Replaced for each key, so each callback releases only its own wait.
	 */
	CountDownLatch latch;

	private void setPublicKey() {
		for (int i = 0; i < count; i++) {
			// With length 38, key 1 covers characters 38 to 75 of sb.
			String str = sb.substring(i * length, (i + 1) * length);
			LogUtil.i("public key", str);
			byte[] key = ByteArrayUtils.toByteArray(str);
			latch = new CountDownLatch(1);
			reader.addPubKey(key, new BasicReaderListeners.AddPubKeyListener() {
				@Override
				public void onError(int errCode, String error) {
					latch.countDown();
				}

				@Override
				public void onAddPubKeySucc() {
					latch.countDown();
				}
			});
			try {
				// Success and error both release the wait. Errors are ignored and an interruption
				// is only printed, so the loop always goes on to the next key.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
