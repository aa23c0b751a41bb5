/*
 * Sends a card purchase (0200) to the host and records the approval in the shared mPOSData. It is
 * a background socket task like the balance query. doInBackground calls compose to build the
 * request, socketGetResult to exchange it, and then checks the response code and MAC. It saves the
 * host's batch number and copies the time, date, reference, PAN, settlement date, sequence number
 * and IC data into mPOSData. compose reads the flash-pay and order flags from the current AuthInfo
 * and clears the order flag. A finally block closes the socket however the exchange ends.
 */
package com.allaria.mpos.model;

import android.text.TextUtils;
import android.util.Log;

import com.newland.me.DeviceManager;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.pax.xintuopay.mis.Enum.CardType;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.socket.SocketUtils;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.ui.activity.WXOrderActivity;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.MyPreference;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Gather extends BaseSocketCtrl {
	byte[] msg = null;
	/**
	 * Set to "NEWLAND" only by the DeviceManager constructor. It stays empty for the
	 * PaxXinTuoPayManager one.
	 */
	String posstyle = "";
	// 消费
	public Gather(BaseActivity activity, DeviceManager reader, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		posstyle = "NEWLAND";
	}

	public Gather(BaseActivity activity, PaxXinTuoPayManager reader, CallBack mCallBack) {
		super(activity, reader, mCallBack);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			msg = compose();
			// A null request returns false without setting F56 or errorCode.
			if (msg == null) {
				return false;
			}
			byte[] socketGetResult = socketGetResult(msg);
			if (socketGetResult == null) {
				mPOSData.F56 = "通信超时";
				return false;
			} else if (mMyAsyncTask.isCancelled()) {
				// A reply that arrives after cancellation is discarded, and the finally block
				// still closes the socket.
				return false;
			} else {
				Map<String, String> response = MessageUtil
						.DeCompressParser(socketGetResult, socketGetResult.length);
				LogUtil.i("apk--response:", String.valueOf(response.keySet()));
				
				mPOSData.CPSCOD_39 = response.get("CPSCOD");
				// The check reads CPSCOD from the reply rather than from mPOSData. Any value other
				// than "00", including a missing one, takes the failure path and gets the same
				// fallback message as the balance query.
				if (!"00".equals(response.get("CPSCOD"))) {
					mPOSData.F56 = response.get("F56");
					if ("".equals(mPOSData.F56) || mPOSData.F56 == null) {
						mPOSData.F56 = response.get("CPSCOD") + "交易失败";
					}
					errorCode = ERROR_CODE_TRANSACTION_FAILURE;
					return false;
				}
				if (!MessageUtil.checkMAC(response.get("MAC"))) {
					Log.d("gathercheck","falsefalse");
					return false;
				}

				// As in the balance query, the batch number is adopted only after "00" and a
				// passing MAC.
				updateBatch_No(response);

				LogUtil.i("apk---MAC_128:", response.get("MAC"));
				LogUtil.i("apk---CPSCOD_39:", response.get("CPSCOD"));
				if (response.containsKey("RET_RE_NO")) {
					LogUtil.i("apk---RET_RE_NO_37:",
							response.get("RET_RE_NO"));
				}
				// PANs are logged only in masked form; maskPan shows how.
				LogUtil.i("apk---PAN_2:", maskPan(response.get("PAN")));
				LogUtil.i("apk---CSEQ_NO_11:", response.get("CSEQ_NO"));
				mPOSData.CTXN_TM_12 = response.get("CTXN_TM");
				mPOSData.CTXN_DT_13 = response.get("CTXN_DT");
				mPOSData.RET_RE_NO_37 = response.get("RET_RE_NO");
				mPOSData.PAN_2 = response.get("PAN");
				mPOSData.STL_DAT_15 = response.get("STL_DAT");
				mPOSData._CSEQ_NO_11 = response.get("CSEQ_NO");
				mPOSData.IC_DAT_55 = response.get("IC_DAT");
				return true;

			}

		} catch (IOException e) {
			e.printStackTrace();
			mPOSData.F56 = "通信超时";
			// Only I/O errors set ERROR_CODE_NET_EXCEPTION. Other exceptions, such as a
			// non-numeric stored CSEQ_NO, leave errorCode untouched and report "交易失败" (transaction
			// failed).
			errorCode = ERROR_CODE_NET_EXCEPTION;
		} catch (Exception e) {
			e.printStackTrace();
			mPOSData.F56 = "交易失败";
		} finally {
			// This close also runs after a successful exchange, where socketGetResult has already
			// closed the socket once.
			try {
				SocketUtils.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public byte[] compose() throws InterruptedException {
		// These are the fields composeMsg must include. The third argument to composeMsg lists
		// further fields, including 30, that are sent when present in body.
		String mustFields = "2|3|4|11|22|25|41|42|46|49|60|64";
		mPOSData.setCSEQ_NO_11(String.valueOf(Integer
				.valueOf(MyPreference.get("CSEQ_NO")) + 1));
		Log.d("ssapk11datagather",mPOSData.getCSEQ_NO_11()+"///"+mPOSData.getCSEQ_NO_11_OLD());
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("PAN", mPOSData.PAN_2);
		// The flash-pay flag chooses the processing code. Both branches build F46 the same way:
		// "001", the device serial, the location state and the IP state, separated by '|' and
		// ending in "|A|".
		if(AuthInfo.getCurrentAuthInfo().getFlashPayIs()){
			body.put("PRO_COD", "170000");
			mustFields = "2|3|4|11|22|25|41|42|46|49|60|64";
			String st="001"+ AuthInfo.getCurrentAuthInfo().getdrivSN()+"|"+AuthInfo.getCurrentAuthInfo().getLocationState()+"|"+AuthInfo.getCurrentAuthInfo().getIpstate()+"|A|";
			body.put("F46",st);


		}else{
			body.put("PRO_COD", "000000");
			String st="001"+ AuthInfo.getCurrentAuthInfo().getdrivSN()+"|"+AuthInfo.getCurrentAuthInfo().getLocationState()+"|"+AuthInfo.getCurrentAuthInfo().getIpstate()+"|A|";
			// When the Xiaohu flag is set, WXOrderActivity.dingDan is appended as one more
			// '|'-terminated field. This branch then clears the flag, so the order number goes out
			// with at most one message per setting.
			if(AuthInfo.getCurrentAuthInfo().getXiaohu()){
				st=st+ WXOrderActivity.dingDan+"|";

			}
			AuthInfo.getCurrentAuthInfo().setXiaohu(false);
			body.put("F46",st);
			Log.d("gather",st);

		}

		body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
		body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		body.put("CON_MOD", "00");
		// The PIN and entry-mode rules match the balance query: a real PIN block adds
		// PIN_CAP_CODE, SECUR_INF and PIN_DATA, and the card type picks IN_MOD.
		if (!TextUtils.isEmpty(mPOSData.PIN_DATA_52)) {
			if (!"ffffffffffffffff".equals(mPOSData.PIN_DATA_52)) {// 有密码
				if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
					body.put("PIN_CAP_CODE", "06");
					mPOSData.IN_MOD_22 = "021";
					body.put("SECUR_INF", "2600000000000000");
				} else {
					body.put("PIN_CAP_CODE", "12");
					mPOSData.IN_MOD_22 = "051";
					body.put("SECUR_INF", "2600000000000000");
				}
				body.put("PIN_DATA", mPOSData.PIN_DATA_52);
			} else {// 无密码
				if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
					mPOSData.IN_MOD_22 = "022";
				} else {
					mPOSData.IN_MOD_22 = "052";
				}
			}
		} else {
			if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
				mPOSData.IN_MOD_22 = "022";
			} else {
				mPOSData.IN_MOD_22 = "052";
			}
		}

		if (mPOSData.SEP_NUM_23 != null) {
			String number_23 = mPOSData.SEP_NUM_23;
			if (number_23.length() < 3) {
				int padding = 3 - number_23.length();
				for (int i = 0; i < padding; i++) {
					number_23 = "0" + number_23;
				}
			}
			body.put("SEP_NUM", number_23);
		}
		body.put("IN_MOD", mPOSData.IN_MOD_22);
		body.put("CCY", "156");
		// Field 60 here begins with "22" instead of "01". The batch part still sits at characters
		// 2 to 8, where updateBatch_No reads it back.
		body.put("RESE_PRI_60", "22" + mPOSData.getBatch_No() + "000500");
		body.put("EXP_DT", mPOSData.EXP_DT_14);
		if (mPOSData.TRACK_2_35 != null) {
			body.put("TRACK_2", mPOSData.TRACK_2_35.replaceAll("=", "D"));
		}
		if (mPOSData.TRACK_3_36 != null) {
			body.put("TRACK_3", mPOSData.TRACK_3_36.replaceAll("=", "D"));
		}

		LogUtil.i("apk---PAN_2:", maskPan(mPOSData.PAN_2));
		LogUtil.i("apk---TTXN_AMT_4:", mPOSData.TTXN_AMT_4);
		LogUtil.i("apk---CSEQ_NO_11:", mPOSData.getCSEQ_NO_11());
		LogUtil.i("apk---RESE_PRI_60:", "22" + mPOSData.getBatch_No() + "000500");
		LogUtil.i("apk---IN_MOD_22:", mPOSData.IN_MOD_22);
		if (mPOSData.EXP_DT_14 != null) {
			LogUtil.i("apk---EXP_DT_14:", mPOSData.EXP_DT_14);
		}

		body.put("IC_DAT", mPOSData.IC_DAT_55);

		return MessageUtil.composeMsg("0200",
				mustFields, "14|23|26|30|35|36|52|53|55", body);
	}

	protected byte[] socketGetResult(byte[] msg) throws Exception {
		byte[] buffer2 = null;
		// If the send fails or the header read returns no bytes, the method returns null, and
		// doInBackground reports that as a communication timeout.
		boolean send = SocketUtils.send(msg);
		if (send) {
			byte[] buffer = new byte[2];
			int len = SocketUtils.receive(buffer, 0, 2);
			LogUtil.i("apk---len=", len);
			if (len > 0) {
				String byte2HexStr = Utils.byte2HexStr(buffer, false);
				String hexToDec = Utils.HexToDec(byte2HexStr);
				// The two header bytes give the body length through a hex-string round trip.
				// Exactly that many bytes are then requested.
				int parseInt = Integer.parseInt(hexToDec);

				// 返回
				buffer2 = new byte[parseInt];
				SocketUtils.receive(buffer2, 0, parseInt);

				SocketUtils.close();
			}
		}

		return buffer2;
	}

	/**
	 * 更新批次号
	 * 
	 * @param response
	 *            接收后的返回码
	 */
	private void updateBatch_No(Map<String, String> response) {
		String RESE_PRI_60 = "";
		if (response.containsKey("RESE_PRI_60")) {
			RESE_PRI_60 = response.get("RESE_PRI_60");
			// The new batch number comes from characters 2 to 8 of the reply's field 60. For
			// "22000124000500" that gives "000124". A field shorter than 8 throws, and the generic
			// catch in doInBackground handles it.
			String newBatchNo = RESE_PRI_60.substring(2,8);
			String oldBatchNo = mPOSData.getBatch_No();
			if(TextUtils.isEmpty(oldBatchNo))
				oldBatchNo = MyPreference.get("Batch_No");

			LogUtil.i("apk---更新批次号=", ";new:"+newBatchNo + ";old:"
					+ oldBatchNo);

			// mPOSData is updated only when the host's batch differs from the current batch, or
			// from the saved preference when none is set.
			if (!TextUtils.equals(newBatchNo, oldBatchNo)) {
				mPOSData.setBatch_No(newBatchNo);
			}
		}
	}

	/**
	 * Keeps the first six and last four characters and stars the rest. "6222021234567890" becomes
	 * "622202******7890". Values of ten characters or fewer become "****", and null stays null.
	 */
	private static String maskPan(String pan) {
		if (pan == null) {
			return null;
		}
		if (pan.length() <= 10) {
			return "****";
		}
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 6; i < pan.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(pan.substring(pan.length() - 4));
		return sb.toString();
	}
}
