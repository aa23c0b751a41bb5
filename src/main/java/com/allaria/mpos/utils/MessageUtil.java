/*
 * Builds outgoing ISO 8583 messages with a MAC computed on the payment device, and parses incoming
 * ones while keeping the bytes needed to verify the reply's MAC. One of the init overloads must
 * run first, because composeMsg and checkMAC delegate to the single MsgCompose it stores.
 * DeCompressParser decompresses when the header says so, saves the MAC input in macArr and parses
 * the fields. A later checkMAC recomputes the MAC over those bytes and clears them, so each parse
 * allows one check. A non-empty posstyle selects the device manager's pin-input module; an empty
 * one selects the reader's asynchronous MAC callback.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.util.Log;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.pax.commonlib.convert.Convert;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.http.iso8583.CodecException;
import com.allaria.mpos.http.iso8583.Iso8583;
import com.allaria.mpos.http.iso8583.Iso8583Composer;
import com.allaria.mpos.http.iso8583.Iso8583Configuration;
import com.allaria.mpos.http.iso8583.Iso8583Exception;
import com.allaria.mpos.http.iso8583.Iso8583Parser;
import com.allaria.mpos.http.iso8583.utils.J8583Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * @Function:8583报文的组装及解析
 */

public class MessageUtil {
	/**
	 * MAC 检验用的数组
	 */
	private static byte[] macArr;

	/**
	 * Null until init runs; every static entry point except DeCompressParser dereferences it.
	 */
	private static MsgCompose mMessage;

	public static void init(Context context, PaxXinTuoPayManager reader, MPosDeviceInfo deviceInfo) {
		mMessage = new MsgCompose(context, reader, deviceInfo);
	}

	/**
	 * The device must already be reachable, because the constructor reads the serial number from
	 * manager.getDevice() straight away.
	 */
	public static void init(String posstyle, Context context, DeviceManager manager) {
		mMessage = new MsgCompose(posstyle,context, manager);
	}

	public interface MessageListener {
		void onSucc(byte[] data);

		void onError(int code, String message);
	}

	/**
	 * Holds one of two device handles: reader with deviceInfo, or manager with posstyle and sn.
	 * The handle the chosen constructor does not set stays null.
	 */
	private static class MsgCompose {
		private MPosDeviceInfo deviceInfo;
		private PaxXinTuoPayManager reader;
		private DeviceManager manager;

		private String posstyle="";
		private String sn="";

		private MsgCompose(Context context, PaxXinTuoPayManager reader, MPosDeviceInfo deviceInfo) {
			this.reader = reader;
			this.deviceInfo = deviceInfo;
		}

		private MsgCompose(String posstyle, Context context, DeviceManager manager) {
			this.manager = manager;
			this.posstyle = posstyle;
			this.sn = manager.getDevice().getDeviceInfo().getSN();
		}

		/**
		 * 组装8583报文
		 */
		public byte[] composeMsg(final String typeCode, String mustFields, String optionalFields, HashMap<String, String> body) throws InterruptedException {
			// Returns null for a null body, a missing pin-input module, or an empty MAC. The body
			// map is changed in place: the fixed header fields, the terminal and merchant codes
			// and a default F46 are written into it.
			if (body == null) {
				return null;
			}
			body.put("TPDU", "6004100000");
			body.put("HEAD", "000000000000");
			body.put("TRM_NO", MyPreference.get("TRM_NO"));
			body.put("MERC_CD", AuthInfo.getCurrentAuthInfo().getMERC_ID());
			Log.d("apk",posstyle);
			if (body.get("F46") == null || "".equals(body.get("F46"))) {
				// When F46 is missing or empty it becomes "001", then the serial, then
				// "|||00000000000000|". The serial comes from deviceInfo when the reader
				// constructor was used, and from sn otherwise.
				body.put("F46", "001" + (deviceInfo != null ? deviceInfo.deviceSN : sn) + "|||00000000000000|");
			}
			LogUtil.i("签到报文数据组装--》apk---MERC_CD", AuthInfo.getCurrentAuthInfo().getMERC_ID());
			if (MyPreference.get("TRM_NO") != null) {
				LogUtil.i("如果签到报文有缓存则取出缓存--》apk---TRM_NO_41", MyPreference.get("TRM_NO"));
			}

			Iso8583Composer composer = new Iso8583Composer();
			byte[] message;
			// When field 64 is requested, the message is first composed with the last flag false
			// to get the bytes the MAC covers, and composed again after the MAC has been put into
			// the body.
			if (mustFields.contains("64")) {
				byte[] macmessage = composer.compose(mustFields, optionalFields, typeCode, body, "pos", false);
				final StringBuffer sb = new StringBuffer();
				final CountDownLatch latch = new CountDownLatch(1);
				if (posstyle != null && !posstyle.equals("")) {
					// A missing manager, device or pin-input module aborts with null.
					if(manager==null||(manager!=null&&(manager.getDevice()==null||manager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT)==null))){
						return null;
					}
					PinInput pininput = (PinInput)manager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
					//返回byte[]
					try {
						// Uses MAC_ECB with WorkingKey(3). Each result byte becomes two uppercase
						// hex digits, so 0x0A becomes "0A".
						byte[]result =pininput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(3), macmessage);
						for(int i=0;i<result.length;i++){
							sb.append(String.format("%02X", result[i]&0xff));
						}

					}catch (Exception e){
						// An exception here leaves sb empty, which leads to the null return below.
						Log.d("apkut",e.toString()+"///"+manager.getDevice()+"///"+pininput+"///"+macmessage);
					}
					Log.d("apkut",sb.toString());
				} else {
					// The reader answers asynchronously; await blocks this thread with no timeout
					// until either callback counts the latch down. An error callback leaves sb
					// empty.
					reader.calculateMac(macmessage, new BasicReaderListeners.CalcMacListener() {
						@Override
						public void onError(int i, String s) {
							latch.countDown();
						}

						@Override
						public void onCalcMacSucc(byte[] bytes) {
							sb.append(Convert.bcd2Str(bytes));
							latch.countDown();
						}
					});
					latch.await();
				}


				if (sb.length() == 0) {
					return null;
				}
				body.put("MAC", sb.toString());
			}
			message = composer.compose(mustFields, optionalFields, typeCode, body, "pos", true);

			if (body.get("HEAD") != null) {
				// The fifth character of HEAD switches compression on. HEAD was set above to
				// twelve zeros, whose fifth character is "0", so with that value compress is not
				// applied.
				if ("1".equals(body.get("HEAD").substring(4, 5))) {
					message = compress(message);
				}
			}
			return J8583Util.getLength(message);
		}

		/**
		 * 8583压缩报文
		 */
		public static byte[] compress(byte[] source) {
			// 将源数据分成报文头与真正需要压缩的数据
			byte[] head = new byte[11];
			// Keeps the first 11 bytes as an uncompressed header; a source shorter than 11 bytes
			// makes this array size negative and throws.
			byte[] body = new byte[source.length - 11];
			System.arraycopy(source, 0, head, 0, head.length);
			System.arraycopy(source, 11, body, 0, body.length);
			Compress compress = new Compress();
			byte[] body_compressed = compress.compressData(body, body.length);
			return Utils.addAll(head, body_compressed);
		}

		/**
		 * 签到报文的Mac检验
		 */
		public boolean checkMAC(String MAC) {
			// macArr is filled only by DeCompressParser, so a call before any parse, or a second
			// call after one parse, returns false.
			if (MessageUtil.macArr == null) {
				return false;
			}
			if (MAC == null) {
				return false;
			}
			final StringBuffer sb = new StringBuffer();
			final CountDownLatch latch = new CountDownLatch(1);
			LogUtil.i("apk---MAC验证数据", Convert.bcd2Str(macArr));
			if (posstyle != null && !posstyle.equals("")) {
				// Only "NEWLAND" uses the pin-input module here. Any other non-empty posstyle
				// returns false, and a missing module falls through to the final false.
				if(posstyle.equals("NEWLAND")){
					if(manager==null||(manager!=null&&(manager.getDevice()==null||manager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT)==null))){
					}else{
						PinInput pininput = (PinInput)manager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
						//返回byte[]
						byte[]result =pininput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(3), macArr);
						for(int i=0;i<result.length;i++){
							sb.append(String.format("%02X", result[i]&0xff));
						}
						macArr = null;
						return MAC.equals(sb.toString());
					}
				}else {
					Log.d("meg", "false");
					return false;
				}
			} else {
				reader.calculateMac(macArr, new BasicReaderListeners.CalcMacListener() {

					@Override
					public void onError(int i, String s) {
						latch.countDown();
					}

					@Override
					public void onCalcMacSucc(byte[] bytes) {
						String mac = Convert.bcd2Str(bytes);
						sb.append(mac);
						latch.countDown();
					}
				});
				// Cleared right after the request is issued, so the MAC input is used once whether
				// the reader succeeds or fails.
				macArr = null;
				try {
					// Blocks until a callback fires. An error callback leaves sb empty, so the
					// comparison fails unless MAC is itself empty.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				return MAC.equals(sb.toString());
			}
			return false;
		}

	}



	/**
	 * 组装8583报文
	 */
	public static byte[] composeMsg(final String typeCode, String mustFields, String optionalFields, HashMap<String, String> body) throws InterruptedException {
		return mMessage.composeMsg(typeCode, mustFields, optionalFields, body);
	}
	public static byte[] composeMsg(String posst,final String typeCode, String mustFields, String optionalFields, HashMap<String, String> body) throws InterruptedException {
		// Sets posstyle on the shared instance, so the value also affects later composeMsg and
		// checkMAC calls.
		mMessage.posstyle=posst;
		return mMessage.composeMsg(typeCode, mustFields, optionalFields, body);
	}

	/**
	 * 签到报文的Mac检验
	 */
	public static boolean checkMAC(String mac) {
		return mMessage.checkMAC(mac);
	}

	/**
	 * 解压和解析8583报文
	 *
	 * @param data   报文数据
	 * @param nowLen 报文长度
	 * @return 解析后的数据
	 * @throws Exception
	 */
	public static Map<String, String> DeCompressParser(byte[] data, int nowLen) throws Exception {
		// 数据解压
		byte[] d8583 = new byte[nowLen];
		// Only the first nowLen bytes of data are used; a nowLen larger than data.length throws.
		System.arraycopy(data, 0, d8583, 0, d8583.length);
		if (isCompress(d8583)) {
			// Compressed layout: 2 leading bytes, then an 11-byte header, then the compressed body
			// starting at offset 13. The header is copied back in front of the decompressed body
			// so the result has the same layout as an uncompressed message.
			d8583 = new byte[nowLen - 13];
			System.arraycopy(data, 13, d8583, 0, d8583.length);
			Compress compress = new Compress();
			d8583 = compress.deCompressData(d8583, d8583.length);
			byte[] head = new byte[11];
			System.arraycopy(data, 2, head, 0, head.length);
			d8583 = Utils.addAll(head, d8583);
		}
		// The MAC input leaves out the 11-byte header and the trailing 8-byte MAC. For a 100-byte
		// message it is 81 bytes, offsets 11 to 91; a message under 19 bytes throws here.
		macArr = new byte[d8583.length - 11 - 8];
		System.arraycopy(d8583, 11, macArr, 0, macArr.length);
		// 数据8583解析
		Map<String, String> re = Iso8583Parser.parse("pos", d8583, true);

		dispose(re);
		return re;
	}

	/**
	 * 判断报文是否被压缩
	 */
	private static boolean isCompress(byte[] message) {
		// Parses only the header using the "pos" configuration; any parse failure is printed and
		// treated as not compressed.
		Iso8583Configuration ins = new Iso8583Configuration();// 默认8583配置文件对象
		Iso8583 iso8583 = ins.getIso8583("pos");// 获取8583配置文件对象
		Log.d("判断报文是否压缩--》tag", iso8583.toString());
		InputStream is = new ByteArrayInputStream(message);// 8583报文的InputSteam对象
		Map<String, String> head = new HashMap<String, String>();// head参数的Map对象
		try {
			Iso8583Parser.parseHeader(iso8583, is, head);
			if (head.get("HEAD") != null) {
				if ("1".equals(head.get("HEAD").substring(4, 5))) {
					return true;
				}
			}
		} catch (Iso8583Exception e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CodecException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 8583解析后的业务
	private static final String INF_SYNC_111 = "INF_SYNC";// 同步标识
	/**
	 * For an INF_SYNC value starting with "1", stores the characters at index 4 through 9 (six
	 * characters), so such a value must be at least 10 characters long. A value starting with "2",
	 * or with anything else, stores nothing.
	 */
	private static void dispose(Map<String, String> re) {
		String str = re.get(INF_SYNC_111);
		if (str != null) {
			if (str.length() > 0) {
				String one = str.substring(0, 1);
				if ("1".equals(one)) {
					MyPreference.set(INF_SYNC_111, str.substring(4, 10));
				} else if ("2".equals(one)) {
				}
			}
		}
	}
}
