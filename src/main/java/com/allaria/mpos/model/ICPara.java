/*
 * Downloads IC card parameters from the host and installs them into the card reader.
 * doInBackground first sends query messages; respond splits each reply's field 62 into entries
 * that start at the 9F06 tag and adds them to paraIndexList, and the query repeats while the
 * status is 2. For each entry it then sends a load request carrying that entry's 9F06 value and
 * keeps the reply's field 62 in paraList. After an end message, the reader's AIDs are cleared and
 * every paraList entry is added, either through setNewLandPara or setPara depending on posstyle. A
 * CPSCOD other than "00" in any reply ends the task, with the reason left in F56.
 */
package com.allaria.mpos.model;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.entity.Tlv;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.socket.SocketUtils;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.ByteArrayUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.MyPreference;
import com.allaria.mpos.utils.TlvUtils;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs as a background task; doInBackground returns a Boolean-like Object, and false means the
 * download stopped before the reader was updated.
 */
public class ICPara extends BaseSocketCtrl {
	/**
	 * buffer, response and msg are reused by every exchange in doInBackground and are nulled once
	 * the end message succeeds.
	 */
	byte[] buffer;
	int len;
	Map<String, String> response;
	byte[] msg = null;
	/** 参数索引列表 */
	ArrayList<String> paraIndexList = new ArrayList<String>();
	/**
	 * Holds one parameter string per load reply, in the same order as paraIndexList.
	 */
	ArrayList<String> paraList = new ArrayList<String>();
	
	/**
	 * Reassigned before each asynchronous reader call so that the worker thread blocks until that
	 * call's listener fires.
	 */
	CountDownLatch latch;
	
	public ICPara(BaseActivity activity, DeviceManager reader, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		// Only this constructor sets the type, so the other reader goes through setPara, where
		// posstyle stays "".
		posstyle = "NEWLAND";
	}
	
	public ICPara(BaseActivity activity, PaxXinTuoPayManager reader, CallBack mCallBack) {
		super(activity, reader, mCallBack);
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		// Stays true unless an exception is caught; each early return gives false directly, and
		// the finally block still closes the socket.
		boolean bool = true;
		
		try {			
			/* 查询待加载的IC参数 */
			msg = composeQuery();// 组包
			if (msg == null) {
				return false;
			}
			
			buffer = socketGetResult(msg);// 通信			
			if (buffer == null) {// 通信超时
				mPOSData.F56 = "通信超时"; 
				return false;
			}
			
			/* 判断任务是否取消 */
			if (mMyAsyncTask.isCancelled()) {
				return false;
			}
			
			/* 报文解压、解析 */
			response = MessageUtil.DeCompressParser(buffer, buffer.length);
			LogUtil.i("response00:", response);
			/* 判断收帧是否正确 */
			int ret = respond(response);
			if (!"00".equals(response.get("CPSCOD"))) {
				mPOSData.F56 = response.get("F56");
				if ("".equals(mPOSData.F56) || null == mPOSData.F56) {
					// With no F56 text, the code is used instead; for example, CPSCOD "96" becomes
					// "96交易失败".
					mPOSData.F56 = response.get("CPSCOD") + "交易失败";
				}
				errorCode = ERROR_CODE_TRANSACTION_FAILURE;
				return false;
			}
			
			/* 状态为2时继续查询参数索引 */
			while(ret == 2){
				msg = composeQuery();// 组包
				if(msg==null){
					return false;
				}
				buffer = socketGetResult(msg);// 通信	
				if (buffer == null) {// 通信超时
					mPOSData.F56 = "通信超时"; 
					return false;
				}
				
				/* 判断任务是否取消 */
				if (mMyAsyncTask.isCancelled()) {
					return false;
				}
				
				response = MessageUtil.DeCompressParser(buffer, buffer.length);
				LogUtil.i("apk---response11:", response);
				
				if (!"00".equals(response.get("CPSCOD"))) {
					mPOSData.F56 = response.get("F56");
					if ("".equals(mPOSData.F56) || null == mPOSData.F56) {
						mPOSData.F56 = response.get("CPSCOD") + "交易失败";
					}
					errorCode = ERROR_CODE_TRANSACTION_FAILURE;
					return false;
				}
				ret = respond(response);
			}
			
			/* 断开SOCKET */
			SocketUtils.close();
			/* 发送IC参数 */
			StringBuffer RESE_PRI_62 = new StringBuffer();
			for (int i = 0; i < paraIndexList.size(); i++) {
				String para = paraIndexList.get(i);
				LogUtil.i("para",i+para);
				Map<String,Tlv> map = TlvUtils.builderTlvMap(para);
				// The buffer is emptied so that each request carries only the current entry's
				// value.
				RESE_PRI_62.delete(0, RESE_PRI_62.length());
				// Only the 9F06 element of the entry is sent, so the host returns the full
				// parameter set for that value.
				RESE_PRI_62.append(map.get("9F06").toString());
				
				msg = composeLoad(RESE_PRI_62.toString());// 组包
				if(msg==null){
					return false;
				}
				buffer = socketGetResult(msg);// 通信
				if (buffer == null) {// 通信超时
					mPOSData.F56 = "通信超时"; 
					return false;
				}
				
				/* 判断任务是否取消 */
				if (mMyAsyncTask.isCancelled()) {
					return false;
				}
				
				response = MessageUtil.DeCompressParser(buffer, buffer.length);
				LogUtil.i("apk---response11:", response);
				
				/* 断开SOCKET */
				SocketUtils.close();
				if (!"00".equals(response.get("CPSCOD"))) {
					mPOSData.F56 = response.get("F56");
					if ("".equals(mPOSData.F56) || null == mPOSData.F56) {
						mPOSData.F56 = response.get("CPSCOD") + "交易失败";
					}
					errorCode = ERROR_CODE_TRANSACTION_FAILURE;
					return false;
				}
				// The first two characters of field 62 are dropped before the parameter data is
				// stored.
				paraList.add(response.get("RESE_PRI_62").substring(2));
			}
			
			msg = composeLoadEnd();// 组包
			if(msg==null){
				return false;
			}
			buffer = socketGetResult(msg);// 通信
			if (buffer == null) {// 通信超时
				mPOSData.F56 = "通信超时"; 
				return false;
			}
			
			response = MessageUtil.DeCompressParser(buffer, buffer.length);
			LogUtil.i("apk---response22:", response);
			
			if (!"00".equals(response.get("CPSCOD"))) {
				mPOSData.F56 = response.get("F56");
				if ("".equals(mPOSData.F56) || null == mPOSData.F56) {
					mPOSData.F56 = response.get("CPSCOD") + "交易失败";
				}
				errorCode = ERROR_CODE_TRANSACTION_FAILURE;
				return false;
			}
			
			response = null;
			msg = null;
			buffer = null;
			// posstyle is "NEWLAND" only when the DeviceManager constructor was used.
			if(posstyle.equals("NEWLAND")){				
				setNewLandPara();
			}else{
				setPara();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			bool = false;
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		} finally {
			try {
				SocketUtils.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bool;
	}
	
	/**
	 * 报文构造(查询终端是否有待加载的参数文件)
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public byte[] composeQuery() throws InterruptedException {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		/* 60域 Batch_No */
		hashMap.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "382");
		/* 62域 载入参数个数 */
		hashMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(paraIndexList.size() + 100)));

		return MessageUtil.composeMsg("0820", "41|42|60|62", "", hashMap);
	}
	
	public byte[] composeLoad(String RESE_PRI_62) throws InterruptedException {
		LogUtil.i("apk----RESE_PRI_62", RESE_PRI_62);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		/* 60域 Batch_No */
		hashMap.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "380");
		/* 62域 参数AID */
		hashMap.put("RESE_PRI_62", RESE_PRI_62);

		return MessageUtil.composeMsg("0800", "41|42|60|62", "", hashMap);
	}
	
	public byte[] composeLoadEnd() throws InterruptedException {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		/* 60域 Batch_No */
		hashMap.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "381");

		return MessageUtil.composeMsg("0800", "41|42|60", "", hashMap);
	}

	/**
	 * 返回报文解析{返回本次参数下载的状态码}
	 * 
	 * @param response
	 *            报文数据
	 * @return flag -1:无62域，1/2/3：62域以31/32/33开头，0：其他
	 */
	private int respond(Map<String, String> response) {
		int flag = 0;// 返回标志
		// A missing field 62 returns -1, which ends the query loop in doInBackground.
		String param = response.get("RESE_PRI_62");// 获取第62域，参数表数据
		if (param == null) {
			return -1;
		}
		int len = param.length();
		// Example: "32…9F06aa…9F06bb…" gives the two entries "9F06aa…" and "9F06bb…" and returns
		// 2.
		if (len > 2) {// 长度大于2,解析数据
			int index = 0;
			int nextIndex = 0;
			while (true) {
				index = param.indexOf("9F06", nextIndex);// 获取9F06的位置
				// The search starts 4 characters past the current match so that it skips the tag
				// it just found.
				nextIndex = param.indexOf("9F06", index + 4);
				if (nextIndex < 0) {// 接收完毕,解析数据结束
					String paraIndex = param.substring(index);
					paraIndexList.add(paraIndex);
					break;
				} else {// 数据未接收完,循环循环接收解析
					String paraIndex = param.substring(index, nextIndex);
					paraIndexList.add(paraIndex);
				}
			}

			// The status comes from the first two characters of field 62, checked only after the
			// entries are split.
			if (param.indexOf("31") == 0) {
				flag = 1;
			} else if (param.indexOf("32") == 0) {
				flag = 2;
			} else if (param.indexOf("33") == 0) {
				flag = 3;
			}
		}

		return flag;
	}
	String posstyle = "";
	private void setPara() {//paraList
		latch = new CountDownLatch(1);
		// The clear result is only logged; both callbacks release the latch, so the adds go ahead
		// either way.
		reader.clearAidParam(new BasicReaderListeners.ClearAidsListener() {

			@Override
			public void onError(int arg0, String arg1) {
				latch.countDown();
				LogUtil.i("apk---IC卡参数清空", "失败");
			}

			@Override
			public void onClearAidsSucc() {
				latch.countDown();
				LogUtil.i("apk---IC卡参数清空", "成功");
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		for (String string : paraList) {
			LogUtil.i("paralist", string);
		}
		
		for (String temp : paraList) {
			// A fixed TLV suffix is added to each entry before the hex string is turned into bytes
			// for the reader.
			temp = temp + "9F09020409";
			LogUtil.i("apk---para", temp);
			byte[] data = ByteArrayUtils.toByteArray(temp);
			latch = new CountDownLatch(1);
			// Each add is awaited before the next starts, so entries reach the reader one at a
			// time and in order.
			reader.addAidParam(data, new BasicReaderListeners.AddAidListener() {

				@Override
				public void onError(int errCode, String errDesc) {
					latch.countDown();
					LogUtil.i("apk---IC卡参数", "失败"+errCode+","+errDesc);
				}

				@Override
				public void onAddAidSucc() {
					latch.countDown();
					LogUtil.i("apk---IC卡参数", "成功");
				}
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		mPOSData.icParaVerSave();
	}
	
	private void setNewLandPara() {//paraList
		latch = new CountDownLatch(1);
		EmvModule emv = (EmvModule) manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		// The call returns synchronously, so the latch is released at once in both branches and
		// await does not block.
		Boolean clearaid = emv.clearAllAID();
		if(clearaid)
		{
			LogUtil.i("apk---IC卡参数清空", "成功");
			latch.countDown();
		}else{
			LogUtil.i("apk---IC卡参数清空", "失败");
			latch.countDown();
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		for (String string : paraList) {
			LogUtil.i("paralist", string);
		}
		
		for (String temp : paraList) {
			temp = temp + "9F09020409";
			LogUtil.i("apk---para", temp);
			byte[] data = ByteArrayUtils.toByteArray(temp);
			// A failed add is only logged, and the remaining entries are still sent.
			LogUtil.i("apk---IC卡参数", emv.addAID(data) ? "成功" : "失败");
		}
		
		mPOSData.icParaVerSave();
	}
	/**
	 * Frames each exchange with a 2-byte length header: the bytes are converted to hex, then to a
	 * decimal string, then parsed. If the hex comes out as "012C", that is "300", and 300 bytes
	 * are read.
	 */
	protected byte[] socketGetResult(byte[] bytes) throws Exception {
		SocketUtils.send(bytes);

		byte[] buffer = new byte[2];
		int value = SocketUtils.receive(buffer, 0, 2);
		LogUtil.i("apk---len=",value);
		// Only the header read is checked; a short body read is not detected here.
		if (value <= 0) {
			return null;
		}
		
		String bcd = Utils.byte2HexStr(buffer, false);
		bcd = Utils.HexToDec(bcd);
		int len = Integer.parseInt(bcd);
		
		buffer = new byte[len];
		SocketUtils.receive(buffer, 0, len);
		// The socket is closed after every exchange, so each request opens its own connection
		// through SocketUtils.send.
		SocketUtils.close();
		
		return buffer;
	}
}
