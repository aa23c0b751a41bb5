/*
 * Runs one fee-query exchange as a background task. onPreExecute shows a progress indicator and
 * onPostExecute closes it. doInBackground builds the request with compose, sends it through
 * SocketUtils and reads one reply. The reply is parsed into a field map, its MAC is checked, and
 * its CPSCOD must equal "00" before PRI_USE is stored as a float in mPOSData.repaymentPoundage. A
 * null request, a negative read length, any exception or a rejected reply all yield false, and
 * only an accepted reply yields true.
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
 * 入账查询，用于提现手续费查询
 * 9200
 */
public class IntoCardQuery extends BaseSocketCtrl{

	/**
	 * Holds the last composed request; only doInBackground reads it.
	 */
	byte[]msg =null;
	public IntoCardQuery(BaseActivity activity, PaxXinTuoPayManager deviceEngine,CallBack mCallBack) {
		super(activity,deviceEngine,mCallBack);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		c.showProgress(null,"正在查询");
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		c.closeProgress();
	}

	@Override
	protected Object doInBackground(Void... params) {
		
		try {
			msg = compose();
			if(msg ==null)return false;//组包错误
			byte[]buffer = new byte[2048];
			int len;
			try {
				// The finally block closes the socket even when receive throws, so the next send
				// opens a fresh connection.
				SocketUtils.send(msg);
				// One read into a 2048-byte buffer; len is -1 when the peer has already closed the
				// stream.
				len = SocketUtils.receive(buffer);
			} finally {
				SocketUtils.close();
			}
			LogUtil.i("len=",len);
			if(len<0)return false;//接收错误
			Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response:", response);
			//计算MAC
			if(!MessageUtil.checkMAC(response.get("MAC"))){
				return false;
			}else {
				LogUtil.i("MAC:", "MAC计算正确");
				if(!"00".equals(response.get("CPSCOD"))){//交易失败
					return false; 
				}
					// Float.parseFloat throws on a missing or malformed PRI_USE, and the generic
					// catch below turns that into false.
					mPOSData.repaymentPoundage = Float.parseFloat(response.get("PRI_USE"));
				
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//9200
	public byte[] compose() throws InterruptedException {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		// 自定义域
		body.put("RESE_PRI_60", "78"+mPOSData.getBatch_No()+"000500");
		body.put("PRO_COD", "010000");
		body.put("TTXN_AMT",mPOSData.TTXN_AMT_4);// 出账金额
	
		body.put("EXP_DT", mPOSData.EXP_DT_14);
		body.put("IN_MOD", "000");
		body.put("CON_MOD", "00");
		body.put("CCY", "156");
		
		body.put("EXP_DT", mPOSData.EXP_DT_14);
		body.put("SECUR_INF", "0600000000000000");
		// 保留私有域 62
		body.put("RESE_PRI_62", "需要计算");
		// composeMsg gets the message type, the pipe-separated field list, an empty string and the
		// field map; doInBackground treats a null return as a compose error.
		return MessageUtil.composeMsg("9200","3|4|11|14|22|25|35|36|41|42|53|60|62|78|83|111|113|114|116|128", "",body);
	}
	
}
