/*
 * Sends one 0200 notification as a background task and reports whether the host accepted it.
 * doInBackground composes the request, sends it, reads one reply into a 2048-byte buffer and
 * closes the connection in every case. The reply is parsed, its MAC is checked and its CPSCOD is
 * compared with "00". Unlike the fee query, it shows no progress, stores nothing from the reply
 * and passes no callback.
 */
package com.allaria.mpos.socket;

import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易通知
 */
public class TradeInform extends BaseSocketCtrl{

	byte[]msg =null;
	public TradeInform(BaseActivity activity, PaxXinTuoPayManager deviceEngine) {
		// Passes null as the callback to the base class.
		super(activity,deviceEngine, null);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected Object doInBackground(Void... params) {
		
		try {
			msg = compose();
			if(msg ==null)return false;//组包错误
			byte[]buffer = new byte[2048];
			int len;
			try {
				SocketUtils.send(msg);
				// A single read; the finally block below releases the socket whether or not this
				// throws.
				len = SocketUtils.receive(buffer);
			} finally {
				SocketUtils.close();
			}
			LogUtil.i("len=",len);
			if(len<0)return false;//接收错误
			Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response:", response);
			//计算MAC
			if(!MessageUtil.checkMAC(response.get("MAC")))return false;
			else {
				LogUtil.i("MAC:", "MAC计算正确");
				if(!"00".equals(response.get("CPSCOD"))){//交易失败
					return false; 
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//0200
	public byte[] compose() throws InterruptedException {
		HashMap<String, String> body = new HashMap<String, String>();
		// 上送自定义域
		body.put("RESE_PRI_60", "09"+mPOSData.getBatch_No()+"000500");
		 body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		body.put("PRO_COD", "000008");
		body.put("TTXN_AMT",mPOSData.TTXN_AMT_4);
		body.put("CON_MOD", "00");
		body.put("CCY", "156");
		body.put("EXP_DT", mPOSData.EXP_DT_14);
		return MessageUtil.composeMsg("0200", "3|4|11|25|41|42|60|77|78|83|111|113|114|116|128", "",body);
	}
}
