/*
 * Runs a card balance inquiry as a background socket task. doInBackground builds a 0200 request
 * with compose, sends it through socketGetResult, parses the length-prefixed reply, and copies the
 * balance, additional data and IC data into the shared mPOSData. compose reads the card type, PIN
 * block, track data and expiry that must already be in mPOSData. A reply is accepted only when its
 * response code is "00" and its MAC check passes. Other outcomes return false, and timeouts and
 * exceptions leave a readable message in mPOSData.F56.
 */
package com.allaria.mpos.model;

import android.text.TextUtils;

import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.pax.xintuopay.mis.Enum.CardType;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.socket.SocketUtils;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.MyPreference;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BalanceQuery extends BaseSocketCtrl {
	byte[] msg = null;
	boolean isIC;

	public BalanceQuery(BaseActivity activity, PaxXinTuoPayManager reader,
						CallBack mCallBack, boolean isIC) {
		super(activity, reader, mCallBack);
		this.isIC = isIC;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// compose also fails when the stored CSEQ_NO is not numeric. That
			// NumberFormatException reaches the generic catch below, so the task reports "交易失败"
			// (transaction failed).
			msg = compose();
			if (msg == null) {
				mPOSData.F56 = "通信超时";
				errorCode = 1;
				return false;
			}
			byte[] socketGetResult = socketGetResult(msg);
			if (socketGetResult == null) {
				mPOSData.F56 = "通信超时";
				return false;
			} else if (mMyAsyncTask.isCancelled()) {
				return false;
			} else {
				Map<String, String> response = MessageUtil
						.DeCompressParser(socketGetResult, socketGetResult.length);
				LogUtil.i("apk--response:", String.valueOf(response.keySet()));
				mPOSData.CPSCOD_39 = response.get("CPSCOD");
				// A missing CPSCOD also fails this test, because "00".equals(null) is false.
				if (!"00".equals(mPOSData.CPSCOD_39)) {
					mPOSData.F56 = response.get("F56");
					// When the host gives no F56 text, the code itself builds the message. For
					// example, code "51" becomes "51交易失败".
					if ("".equals(mPOSData.F56) || mPOSData.F56 == null) {
						mPOSData.F56 = response.get("CPSCOD") + "交易失败";
					}
					errorCode = ERROR_CODE_TRANSACTION_FAILURE;
					return false;
				}
				if (MessageUtil.checkMAC(response.get("MAC"))) {
					LogUtil.i("MAC:", "MAC计算正确");
				} else {
					return false;
				}
				// The batch number is taken only from an accepted reply with a passing MAC. A
				// field 60 shorter than 8 chars throws, and the generic catch below turns that
				// into false.
				updateBatch_No(response);
				mPOSData.BAL_AMT_54 = response.get("BAL_AMT");
				mPOSData.ADD_DATA_44 = response.get("ADD_DATA");
				mPOSData.IC_DAT_55 = response.get("IC_DAT");
				return true;
			}
		} catch (IOException e) {
			mPOSData.F56 = "通信超时";
			e.printStackTrace();
			try {
				SocketUtils.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPOSData.F56 = "交易失败";
			try {
				SocketUtils.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}

	public byte[] compose() throws InterruptedException {
		// The request sequence number is the stored CSEQ_NO plus one. Leading zeros are lost in
		// the round trip, so "000123" becomes "124".
		mPOSData.setCSEQ_NO_11(String.valueOf(Integer
				.valueOf(MyPreference.get("CSEQ_NO")) + 1));
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("PAN", mPOSData.PAN_2);
		body.put("PRO_COD", "310000");
		body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		body.put("CON_MOD", "00");
		body.put("CCY", "156");
		// IN_MOD depends on two things: whether a real PIN block is present (the all-f value
		// counts as no PIN) and whether the card was read as magnetic. PIN_CAP_CODE, SECUR_INF and
		// PIN_DATA are sent only with a real PIN.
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
			// Left-pads the card sequence number to three digits, so "1" becomes "001". Longer
			// values pass through unchanged.
			if (number_23.length() < 3) {
				int padding = 3 - number_23.length();
				for (int i = 0; i < padding; i++) {
					number_23 = "0" + number_23;
				}
			}
			body.put("SEP_NUM", number_23);
		}
		body.put("IN_MOD", mPOSData.IN_MOD_22);
		// Field 60 is a two-character type, the batch number, then "000500". With batch "000123"
		// it reads "01000123000500". updateBatch_No reads characters 2 to 8 of the reply's field
		// 60 in the same layout.
		body.put("RESE_PRI_60", "01" + mPOSData.getBatch_No() + "000500");
		body.put("EXP_DT", mPOSData.EXP_DT_14);

		if (mPOSData.TRACK_2_35 != null) {
			// Every '=' separator in the track data is sent as 'D'.
			body.put("TRACK_2", mPOSData.TRACK_2_35.replaceAll("=", "D"));
		}
		if (mPOSData.TRACK_3_36 != null) {
			body.put("TRACK_3", mPOSData.TRACK_3_36.replaceAll("=", "D"));
		}
		body.put("IC_DAT", mPOSData.IC_DAT_55);

		return MessageUtil.composeMsg("0200", "2|3|11|22|25|41|42|49|60|64",
				"14|23|26|35|36|52|53|55", body);
	}

	protected byte[] socketGetResult(byte[] msg) throws Exception {
		SocketUtils.send(msg);
		byte[] buffer = new byte[2];
		// The reply starts with a two-byte length header. Its bytes pass through a hex string and
		// then a decimal parse to give the body length to read.
		int len = SocketUtils.receive(buffer, 0, 2);
		LogUtil.i("apk---len=", len);

		byte[] buffer2 = null;
		if (len <= 0) {
			return null;
		}

		String byte2HexStr = Utils.byte2HexStr(buffer, false);
		String hexToDec = Utils.HexToDec(byte2HexStr);
		int parseInt = Integer.parseInt(hexToDec);

		// 返回
		buffer2 = new byte[parseInt];
		SocketUtils.receive(buffer2, 0, parseInt);

		// The socket is closed once the body is read, so each task uses one connection for a
		// single exchange.
		SocketUtils.close();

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
			String newBatchNo = RESE_PRI_60.substring(2,8);
			String oldBatchNo = mPOSData.getBatch_No();
			// When mPOSData has no batch number yet, the persisted "Batch_No" preference is the
			// value compared.
			if(TextUtils.isEmpty(oldBatchNo))
				oldBatchNo = MyPreference.get("Batch_No");

			LogUtil.i("apk---更新批次号=", ";new:"+newBatchNo + ";old:"
					+ oldBatchNo);

			// mPOSData is written only when the host's batch differs from the current one.
			if (!TextUtils.equals(newBatchNo, oldBatchNo)) {
				mPOSData.setBatch_No(newBatchNo);
			}
		}
	}
}
