/*
 * Signs a POS terminal in over a socket as a background task. doInBackground builds a 0800 request
 * with compose and sends it with socketGetResult, which reads a length-prefixed reply; the sign-in
 * only goes on if the reply's CPSCOD is "00". saveBusinessInfo then stores the terminal, merchant,
 * sequence, batch and IC version data and sets the reader clock. Next, working keys cut from
 * RESE_PRI_62 are loaded, through the PIN input module when style is "NEWLAND" and otherwise
 * through the callback-driven reader. Each failure path that sets a reason writes it to
 * mPOSData.F56; on success onPostExecute records the SN and date that isNeedSignIn checks.
 */
package com.allaria.mpos.model;

import android.annotation.SuppressLint;
import android.util.Log;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.pax.commonlib.convert.Convert;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.socket.SocketUtils;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.ui.activity.BusinessStore;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.MyPreference;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 签到
 */
public class SignIn extends BaseSocketCtrl {

	// 标识签到SN码和时间
	private static final String SIGNIIN_SN = "SIGNIIN_SN";
	/**
	 * Preference keys that onPostExecute writes after a successful sign-in and isNeedSignIn reads
	 * back.
	 */
	private static final String SIGNIIN_TIME = "SIGNIIN_TIME";

	private static final byte KEYTYPE_TRACK = 0x1;
	private static final byte KEYTYPE_PIN = 0x2;
	private static final byte KEYTYPE_MAC = 0x3;

	// 各密钥是否导入成功
	boolean loadmac;
	/**
	 * Set from reader callbacks and read by importKey only after latch.await(); each flag is reset
	 * to false just before its own key load starts.
	 */
	boolean loadpin;
	boolean loadtrack;

	/**
	 * Request bytes built by compose and sent by doInBackground.
	 */
	private byte[] msg = null;
	// 设备类型，为NEWLAND时走新大陆的导入密钥流程
	private String style = "";

	/**
	 * Each holds a 38-character slice of RESE_PRI_62 cut by the key import methods.
	 */
	String pin = null;
	String mac = null;
	String track = null;

	// POS sn
	private String sn;

	/**
	 * Captured once at construction as yyyy-MM-dd, so the stored sign-in date is the day the task
	 * was created, not the day it finished.
	 */
	private String date;

	/**
	 * Used with the PAX manager; style stays "", so doInBackground takes the importKey path.
	 */
	@SuppressLint("SimpleDateFormat")
	public SignIn(BaseActivity activity, PaxXinTuoPayManager reader, String sn, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		this.sn = sn;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = sDateFormat.format(new java.util.Date());
	}

	/**
	 * Passing "NEWLAND" as style selects importnewlandkey and the device-date branch in
	 * saveBusinessInfo.
	 */
	public SignIn(String style, BaseActivity activity, DeviceManager reader, String sn, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		this.sn = sn;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = sDateFormat.format(new java.util.Date());
		this.style = style;
	}

	/**
	 * 判断sn是否改变
	 * 
	 * @param sn
	 * @return 是否需要重新签到
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isNeedSignIn(String sn) {
		// A non-null SN that differs from the stored one forces a sign-in; a null SN skips this
		// check and only the date decides.
		if (sn != null && !sn.equals(MyPreference.get(SIGNIIN_SN))) {
			return true;
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());

		// Same SN and same calendar day as the last success means no sign-in is needed; any other
		// day returns true.
		if (date.equals(MyPreference.get(SIGNIIN_TIME))) {
			return false;
		}
		return true;
	}

	@Override
	protected Object doInBackground(Void... arg0) {
		try {
			msg = compose();
			if (msg == null) {
				Log.d("apk", false + "///" + null);
				return false;
			}
			
			// A null result means the length header read returned nothing, which is reported as a
			// timeout.
			byte[] result = socketGetResult(msg);
			if (result == null) {
				mPOSData.F56 = "通信超时";
				return false;
			}
			// Checked after the network round trip so a cancelled task stops before any state is
			// saved or keys are loaded.
			if (mMyAsyncTask.isCancelled()) {
				return false;
			}
			
			Map<String, String> response = MessageUtil.DeCompressParser(result, result.length);

			LogUtil.i("判断39域中CPSCOD值是否为00不是则签到失败--》apk--response:", response.get("CPSCOD"));

			// Only "00" counts as success; otherwise F56 becomes "39域失败,<F56>,<CPSCOD>,签到失败" from
			// the response values.
			if (!"00".equals(response.get("CPSCOD"))) {
				mPOSData.F56 = "39域失败," + response.get("F56");
				mPOSData.F56 += "," + response.get("CPSCOD") + ",签到失败";
				return false;
			}
			// Runs before the key import, so terminal, batch and sequence data are saved even if a
			// key then fails to load.
			saveBusinessInfo(response);
			Log.d("导入秘钥--》apkaaa", "///" + style);

			if (style != null && style.equals("NEWLAND")) {
				//保存签到返回结果
				BusinessStore instance = BusinessStore.getCurrentInstance();
				// The NEWLAND path also keeps the whole parsed response in BusinessStore for later
				// use.
				instance.setresult(response);
				return importnewlandkey(response);
			} else {
				return importKey(response);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the socket on every exit path, including exceptions and early returns.
			try {
				SocketUtils.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * RESE_PRI_62 must hold at least 114 characters: chars 0–37 form the PIN block, 38–75 the MAC
     * block and 76–113 the track block, each a 32-char key followed by a 6-char check value. A
     * shorter string throws, and doInBackground's catch turns that into false.
     */
    protected boolean importnewlandkey(Map<String, String> response)
    {
        String getkey = response.get("RESE_PRI_62");

        if (getkey == null)
        {
            return false;
        }

        Log.d("62域中取key值解析--》getkey", String.valueOf(getkey.length()));

        pin = getkey.substring(0,38);
        mac = getkey.substring(38,76);
        track = getkey.substring(76,114);


        String pinEncKey = pin.substring(0,32);
        String MacEncKey = mac.substring(0,32);
        String EncKey = track.substring(0,32);
        // Of the three check values, only trackChe is passed on, to loadWorkingKeyAndVerify.
        String pinChe = pin.substring(32);
        String macChe = mac.substring(32);
        String trackChe = track.substring(32);

        // All three keys are loaded at index 1; the third arguments 2, 3 and 4 are passed as
        // given.
        final int KEYINDEX = 1;
        CountDownLatch latch = new CountDownLatch(3);


            PinInput pininput = null;
            Log.d("apkget",manager+"///"+manager.getDevice());
            try
            {
                // If this throws, the exception is only logged and pininput stays null, so the PIN
                // load below throws and reports PIN failure.
                pininput = (PinInput) manager.getDevice().
                        getStandardModule(ModuleType.COMMON_PININPUT);
            }catch (Exception e){
                Log.d("apk22",e.toString());
            }


            //导入pin key
            try {
            // Loads run in order PIN, MAC, track; the first failure sets F56 and returns false, so
            // later keys are not loaded.
            byte[] pinresult = pininput.
                    loadWorkingKey(
                            WorkingKeyType.PININPUT,
                                     KEYINDEX,
                                     2,
                                   ISOUtils.hex2byte(pinEncKey));

                Log.d("apk",new String(pinresult)+"//////");

        }catch (Exception e){
            mPOSData.F56 = "PIN导入失败";
            Log.d("apk",e.toString());
            return false;
        }


            //导入mac key
            try{
            byte[] macresult = pininput.loadWorkingKey(WorkingKeyType.MAC,KEYINDEX,3,ISOUtils.hex2byte(MacEncKey));
            Log.d("apk","///"+new String(macresult)+"///");
        }catch(Exception e){
            mPOSData.F56 = "MAC导入失败";
            return false;
        }


        //导入track key
        try
        {
            byte[] dataresult = pininput.
                    loadWorkingKeyAndVerify(
                            WorkingKeyType.DATAENCRYPT,
                           KEYINDEX,
                            4,
                         ISOUtils.hex2byte(EncKey),
                         ISOUtils.hex2byte(trackChe));
            Log.d("apk","///"+new String(dataresult)+"///");

        }catch (Exception e){
            mPOSData.F56 = "TRACK导入失败";
            return false;
        }


        return true;

        }




	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Boolean success = null;
		if (result != null) {
			success = (Boolean) result;
		}
		// Recording the SN and date only on success makes isNeedSignIn return false for this SN
		// for the rest of that day.
		if (success) {
			MyPreference.set(SIGNIIN_SN, sn);
			MyPreference.set(SIGNIIN_TIME, date);
		}
	}

	/**
	 * 签到数据封装
	 */
	public byte[] compose() throws InterruptedException {

		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		// Field 60 is "00" + batch + "004", e.g. batch "000123" gives "00000123004"; the log line
		// also appends the IC versions, but they are not sent.
		String r = "00" + mPOSData.getBatch_No() + "004";
		fields.put("RESE_PRI_60", r);
		LogUtil.i("签到数据封装--》apk---RESE_PRI_60--", "00" + mPOSData.getBatch_No() + "004" + mPOSData.getIcParaVer()
				+ mPOSData.getIcPukVer());
		// Next batch number left-padded to six digits: "000123" parses to 123, becomes "124", then
		// "000124".
		String mBatch_No = String.valueOf(Integer.valueOf(mPOSData.getBatch_No()) + 1);
		if (mBatch_No.length() < 6) {
			int length = mBatch_No.length();
			for (int i = 0; i < 6 - length; i++) {
				mBatch_No = "0" + mBatch_No;
			}
		}
		fields.put("RESE_PRI_63", "CUP");

		// The field list names six fields, while the map supplies CSEQ_NO, RESE_PRI_60 and
		// RESE_PRI_63; any other content comes from MessageUtil.composeMsg.
		byte[] msg = MessageUtil.composeMsg("0800", "11|42|46|60|62|63", "", fields);
		return msg;
	}

	/**
	 * 保存签到信息：终端号、商户号、流水号、批次号、IC卡参数及公钥版本，并同步设备时间
	 * 
	 * @param m
	 *            签到返回的map数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveBusinessInfo(Map<String, String> m) {
		// 终端号
		mPOSData.setTRM_NO(m.get("TRM_NO"));
		// 商户号
		mPOSData.setMERC_CD(m.get("MERC_CD"));

		mPOSData.setCSEQ_NO_11(m.get("CSEQ_NO"));
		Log.d("获取批次号--》ssapk11datasign", mPOSData.getCSEQ_NO_11() + "///" + mPOSData.getCSEQ_NO_11_OLD());
		String str = m.get("RESE_PRI_60");
		if (str != null) {
			// Chars 2–7 of field 60 hold the batch. The comparison must run before setBatch_No
			// overwrites it: a matching batch increments the sequence without padding ("000045"
			// becomes "46"), while a new batch clears the sequence to null.
			if (str.substring(2, 8).equals(mPOSData.getBatch_No())) {
				mPOSData.setCSEQ_NO_11(String.valueOf(Integer.valueOf(mPOSData.getCSEQ_NO_11()) + 1));
				Log.d("批次号一致加1》ssapk11datasign", mPOSData.getCSEQ_NO_11() + "///" + mPOSData.getCSEQ_NO_11_OLD());
			} else {
				mPOSData.setCSEQ_NO_11(null);
			}
			mPOSData.setBatch_No(str.substring(2, 8));
			// 第13位为IC卡参数版本，第14位为公钥版本
			LogUtil.i("IC卡参数/公钥为1则更新apk--str-setIcParaVer--",
					String.valueOf(str.substring(12, 13)) + str.substring(13, 14));
			// Field 60 must have at least 14 characters here, or substring throws and the sign-in
			// fails through doInBackground's catch.
			mPOSData.setIcParaVer(str.substring(12, 13));
			mPOSData.setIcPukVer(str.substring(13, 14));
		}

		String str_date = m.get("CTXN_DT");
		if (str_date != null) {
			// CTXN_DT carries no year, so the current year from the phone clock is prefixed before
			// the time is appended.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String id = sdf.format(new java.util.Date());
			str_date = id + str_date;

			String time = m.get("CTXN_TM");

			if ((style != null) && style.equals("NEWLAND")) {
				try {
					// The NEWLAND device takes the phone's current time rather than the response's
					// date and time; a failure is only logged and the sign-in continues.
					manager.getDevice().setDeviceDate(new Date());
				} catch (Exception e) {
					Log.d("sign", e.toString());
				}
			} else {
				// Without CTXN_TM the reader clock is not set at all.
				if (time != null) {
					str_date += time;
					// 读卡器一次只处理一条指令：等时间设置完成再导入密钥
					final CountDownLatch dateSet = new CountDownLatch(1);
					reader.setDateTime(str_date, new BasicReaderListeners.SetDateTimeListener() {

						@Override
						public void onSetDateTimeSucc() {
							Log.d("apk", "onSetDateTimeSucc");
							dateSet.countDown();
						}

						@Override
						public void onError(int msgID, String errorMsg) {
							Log.d("apk", errorMsg);
							// The error callback also counts down so await returns; a clock
							// failure does not fail the sign-in.
							dateSet.countDown();
						}
					});
					try {
						dateSet.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 导入pax key，依次导入PIN、MAC、TRACK密钥，全部成功才算签到成功
	 * @param m
	 *            签到返回的map数据
	 */
	private boolean importKey(Map<String, String> m) {
		// Same 38-character split as importnewlandkey, but each whole block, key plus check value,
		// is converted to BCD and passed to the reader.
		String getkey = m.get("RESE_PRI_62");
		if (getkey == null) {
			return false;
		}

		pin = getkey.substring(0, 38);
		mac = getkey.substring(38, 76);
		track = getkey.substring(76, 114);

		// 每个密钥占一个计数，失败时把剩余计数一并减掉
		CountDownLatch latch = new CountDownLatch(3);


		// The loads are chained: MAC starts only in the PIN success callback and track only in the
		// MAC success callback, so the reader gets one command at a time.
		loadpin = false;
		
		/*开始导入pin*/
		reader.loadPinKey((byte) 1, Convert.str2Bcd(pin),
				new BasicReaderListeners.LoadPinKeyListener() {
					@Override
					public void onLoadPinKeySucc() {
						loadpin = true;
						latch.countDown();
						LogUtil.i("apk--PIN", "成功");
						loadmac = false;


						reader.loadMacKey((byte) 1,
								Convert.str2Bcd(mac), new BasicReaderListeners.LoadMacKeyListener() {
									@Override
									public void onLoadMacKeySucc() {
										loadmac = true;
										latch.countDown();
										LogUtil.i("apk--MAC", "成功");
										loadtrack = false;


										/*开始导入TRACK*/
										reader.loadTrackKey((byte) 1,
												Convert.str2Bcd(track), new BasicReaderListeners.LoadTrackKeyListener() {
													@Override
													public void onLoadTrackKeySucc() {
														loadtrack = true;
														latch.countDown();
														LogUtil.i("apk--TRACK", "成功");

													}

													@Override
													public void onError(int msgID, final String errorMsg) {
														loadtrack = false;
														LogUtil.i("apk--TRACK", "失败" + errorMsg);
														mPOSData.F56 = "TRACK导入失败";
														latch.countDown();

													}
												});
									}

									@Override
									public void onError(int msgID, String errorMsg) {
										loadmac = false;
										LogUtil.i("apk--MAC", "失败" + errorMsg);
										mPOSData.F56 = "MAC导入失败";
                                        loadtrack = false;
										// The MAC failure counts down twice, for itself and for
										// the track key that will never load; with the earlier PIN
										// count this reaches 3.
										latch.countDown();
										latch.countDown();

									}
								});
					}

					@Override
					public void onError(int msgID, final String errorMsg) {
						loadpin = false;
						LogUtil.i("apk--PIN", "失败" + errorMsg);
						mPOSData.F56 = "PIN导入失败";
						loadmac = false;
						loadtrack = false;
						// A PIN failure releases all three counts, since neither MAC nor track
						// will be attempted.
						latch.countDown();
						latch.countDown();
						latch.countDown();


					}
				});

		try {
			// Blocks the background thread until three counts arrive; if interrupted, it continues
			// with whatever the flags hold.
			latch.await();
		}catch (InterruptedException e){
			e.printStackTrace();
		}

		LogUtil.i("apk--loadpin", loadpin);
		LogUtil.i("apk--loadmac", loadmac);
		LogUtil.i("apk--locdtrack", loadtrack);
		LogUtil.i("以上三个值都为true则签到成功--》", loadpin && loadmac && loadtrack);

		// Succeeds only when all three flags were set by their success callbacks.
		if (loadpin && loadmac && loadtrack) {
			return true;
		}

		return false;
	}

	/**
	 * Reads a 2-byte length header, converts it through Utils to a decimal string and parses that
	 * as the body length. It then reads that many bytes in a single receive call and closes the
	 * socket.
	 */
	protected byte[] socketGetResult(byte[] msgBuging) throws Exception {
		int length;
		SocketUtils.send(msgBuging);
		byte[] bResult = new byte[2];
		length = SocketUtils.receive(bResult, 0, 2);
		LogUtil.i("发送签到数据--》apk---len=", length);
		LogUtil.i("apk--签到返回数据:", Utils.byte2HexStr(bResult, true));

		// Nothing read for the header yields null, which doInBackground reports as a communication
		// timeout.
		if (length <= 0) {
			return null;
		}
		String str_1 = Utils.byte2HexStr(bResult, false);
		String str_2 = Utils.HexToDec(str_1);
		LogUtil.i("apk--签到返回数据长度:", str_2);
		int iPackageLen = Integer.parseInt(str_2);
		bResult = new byte[iPackageLen];
		SocketUtils.receive(bResult, 0, iPackageLen);
		LogUtil.i("apk--签到第二次读取数据:", iPackageLen);
		SocketUtils.close();

		return bResult;
	}
}
