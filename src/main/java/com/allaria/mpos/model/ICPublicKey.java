/*
 * Downloads EMV CA public keys from the host over the socket and installs them into the card
 * reader, running as the background step of a BaseSocketCtrl task. doInBackground sends query
 * messages (field 60 ending 372) until the host stops flagging more data. It then sends one load
 * request (370) per key record and closes with an end message (371). respond fills the shared
 * fields publicKeyBuff, length and count that drive the load loop. The load loop fills
 * publickeyList, which setNewLandPublicKey or setPublicKey then writes to the device, chosen by
 * style. Any non-"00" host code sets mPOSData.F56 and errorCode, and the task returns false.
 */
package com.allaria.mpos.model;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.util.ISOUtils;
import com.pax.commonlib.convert.Convert;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.entity.Tlv;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.socket.SocketUtils;
import com.allaria.mpos.ui.activity.BaseActivity;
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
 * 此类用于IC卡公钥下载
 */
public class ICPublicKey extends BaseSocketCtrl{
	/**
	 * Holds the hex text of every key record from the query replies, each reply's 2-character
	 * prefix removed; the download loop cuts it into count slices of length characters.
	 */
	StringBuffer publicKeyBuff = new StringBuffer();
	int length;
	/**
	 * Number of whole records buffered so far; composeQuery sends count + 100 so each follow-up
	 * query reports how many records were already received.
	 */
	int count;
	int len;
	/**
	 * Key data returned by the per-key load replies, consumed in order by the install methods.
	 */
	ArrayList<String> publickeyList = new ArrayList<String>();
	CountDownLatch latch;
	String style = "";
	/**
	 * Fixed RID bytes used only by the Newland path, to clear that RID's keys before adding new
	 * ones.
	 */
	byte[] rid = new byte[]{(byte)160, 0, 0, 3, 51};
	Map<String, String> response;
    byte[] buffer;
    byte[] msg = null;

    public ICPublicKey(BaseActivity activity,PaxXinTuoPayManager reader , CallBack mCallBack){
        super(activity, reader, mCallBack);
    }
    
    /**
     * Passing "NEWLAND" as style routes installation through the Newland EMV module; any other
     * value, including the other constructor's empty default, uses setPublicKey.
     */
    public ICPublicKey(String style,BaseActivity activity,DeviceManager reader , CallBack mCallBack){
        super(activity, reader, mCallBack);
        this.style = style;
    }
    
	/**
	 * Returns Boolean true when the host reports no keys or all keys are downloaded and installed;
	 * any exception, including the RuntimeException thrown by the install methods, is caught and
	 * turns into false.
	 */
	@Override
	protected Object doInBackground(Void... params) {
	    boolean rspRet = false;
	        try {
                //查询
                msg = composeQuery();
                if(msg == null){
                    return false;
                }
                byte[] replay = socketGetResult( msg);
                if(replay == null ) return false;
                if(mMyAsyncTask.isCancelled()) return false;
                response = MessageUtil.DeCompressParser( replay, replay.length);
                LogUtil.i( "apk--response0:",response);
                // When the host gives no F56 text, the message falls back to the response code
                // followed by "交易失败", e.g. code "96" gives "96交易失败".
                if (!"00".equals(response.get("CPSCOD") ))
                {
                    mPOSData.F56=response.get("F56");
                    if("".equals(mPOSData.F56)||mPOSData.F56==null)
                    {
                        mPOSData.F56=response.get("CPSCOD")+"交易失败";
                    }
                    errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                    return false;
                }
                
                int ret = respond(response) ; 
                LogUtil.i( "apk--response0--ret--:",ret);
                // An RESE_PRI_62 of two characters or fewer means the host has no keys, so nothing
                // is downloaded or installed.
                if(ret == 0){
                    LogUtil.i("response:","无公钥下载");
                    rspRet =  true;
                    return  true;
                }
                // Only prefix "32" asks for another query; -1, 1 and 3 all leave the loop and go
                // on to the download with whatever has been buffered.
                while (ret == 2)
                {
                    //继续查询
                    msg = composeQuery();
                    if(msg == null){
                            return false;
                    }
                    replay  = socketGetResult( msg);
                    if( replay == null ) return false;
                    if(mMyAsyncTask.isCancelled() ) return false;
                    response = MessageUtil.DeCompressParser(replay,replay.length);
                    LogUtil.i( "apk---response1:",response);
                    if( !"00".equals(response.get("CPSCOD")) ){
                        mPOSData.F56=response.get("F56");
                        if("".equals(mPOSData.F56)||mPOSData.F56==null)
                        {
                            mPOSData.F56=response.get("CPSCOD")+"交易失败";
                        }
                        errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                        return false;
                    }
                    ret = respond(response);
                
                }
                //下载
                SocketUtils.close();
                StringBuffer RESE_PRI_62 = new StringBuffer();
                
                LogUtil.i( "apk----publicKeyBuff",publicKeyBuff.toString());
                // Records are fixed width, e.g. length 38 and a 114-character buffer give count 3,
                // sliced at 0–38, 38–76 and 76–114.
                for (int i = 0; i < count; i++)
                {
                    String key = publicKeyBuff.substring(i*length, (i+1)*length);
                    LogUtil.i("apk---public key",i+key);
                    Map<String,Tlv> map = TlvUtils.builderTlvMap(key);
                    RESE_PRI_62.delete(0, RESE_PRI_62.length());
                    // Only the TLV text of tags 9F06 and 9F22 is sent back, so a record lacking
                    // either tag makes map.get return null and the task fail through the catch.
                    RESE_PRI_62.append(map.get("9F06").toString());
                    RESE_PRI_62.append(map.get("9F22").toString());
                    msg = composeLoad(RESE_PRI_62.toString());
                    if(msg == null){
                       return false;
                    }
                    replay = socketGetResult( msg);
                    if( replay == null ) return false;
                    if(mMyAsyncTask.isCancelled() )return false;
                    response = MessageUtil.DeCompressParser( replay,replay.length);
                    LogUtil.i( "apk---response1:",response);
                    if( !"00".equals(response.get("CPSCOD"))){
                        mPOSData.F56=response.get("F56");
                        if("".equals(mPOSData.F56)||mPOSData.F56==null)
                        {
                            mPOSData.F56=response.get("CPSCOD")+"交易失败";
                        }
                        errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                        return false;
                    }
                    SocketUtils.close();
                    
                    // The first two characters of the load reply's field 62 are dropped, as with
                    // the query replies; the rest is the key data later handed to the device.
                    publickeyList.add(response.get("RESE_PRI_62").substring(2));
                }
                //结束下载
                msg = composeLoadEnd();
                if(msg == null){
                	return false;
                }
                byte[] temp = socketGetResult( msg);
                if(temp == null ) 
                	return false;
                response = MessageUtil.DeCompressParser(temp,temp.length);
                LogUtil.i( "apk---response2:",response);
                if( !"00".equals(response.get("CPSCOD") )){
                    mPOSData.F56=response.get("F56");
                    if("".equals(mPOSData.F56)||mPOSData.F56==null)
                    {
                        mPOSData.F56=response.get("CPSCOD")+"交易失败";
                    }
                    errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                    return false;
                }
                // publickeyList is the only download state still needed after this point; the
                // other buffers are dropped before installation.
                publicKeyBuff = null;
                response = null;
                msg = null;
                buffer = null;
                if ("NEWLAND".equals(style)) {
                    setNewLandPublicKey();
                } else {
                    setPublicKey();
                }
                rspRet = true;
	        } catch (Exception e) {
	            rspRet = false;
	            e.printStackTrace();
	        } finally {
	            try {
	                SocketUtils.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
            return rspRet;
	}
	
	/**
	 * Builds the 0820 query; field 60 is "00", the stored batch number and "372", and field 62
	 * carries count + 100 run through Utils.toHexString, so the first query is built from "100".
	 */
	public byte[] composeQuery() throws InterruptedException {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "372");
		body.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
		return MessageUtil.composeMsg("0820", "41|42|60|62", "", body);
	}
	
	/**
	 * Appends the reply's field 62 (minus its prefix) to publicKeyBuff, then recomputes length
	 * from this reply and count from the whole buffer. Returns -1 when field 62 is absent and 0
	 * when it holds no key data. Otherwise it maps prefix "31", "32" or "33" to 1, 2 or 3, and any
	 * other prefix to 0.
	 */
	private int respond(Map<String,String > response)
	{
	    int result = 0;
	    String key = response.get("RESE_PRI_62");
	    LogUtil.i( "apk--response0---key-:",key);
	    if (key == null) {
	        result =  -1;
	    } else if (key.length() <= 2) {
	        return 0;
	    } else {
	        publicKeyBuff.append(key.substring(2));
	        length = getICCardKeyLength(key);
	        LogUtil.i( "apk--response0---length-:",length);
	        count = publicKeyBuff.length() / length;
	        LogUtil.i( "apk--response0---count-:",count);
	        // indexOf(...) == 0 only tests the leading two characters, i.e. the prefix stripped
	        // before buffering.
	        if (key.indexOf("31") == 0) {
	            result =  1;
	        } else if (key.indexOf("32") == 0) {
	            result =  2;
	        } else if (key.indexOf("33") == 0) {
	            result =  3;
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns the fixed character width of one record, decided by the two characters that follow
	 * the first DF05 tag found at an even index. Odd hits are skipped by resuming the search one
	 * character later. If no such tag exists the width is 0.
	 */
	private static int getICCardKeyLength(String key)
    {
        int indexDF05 = 0;
        // 只接受字节对齐（偶数位置）的 DF05 标签
        do
        {
            indexDF05 = key.indexOf("DF05", indexDF05);
            if (indexDF05 == -1 || indexDF05 % 2 == 0)
            {
                break;
            }
            indexDF05++;
        } while (true);

        int length = 0;
        // A DF05 at index 0 is treated the same as not found, since the check is strictly greater
        // than zero.
        if (indexDF05 > 0)
        {
            String keyLength = key.substring(indexDF05 + 4, indexDF05 + 4 + 2);
            // E.g. DF05 at index 20 reads characters 24–26; "04" gives 38, any other value gives
            // 46.
            length = "04".equals(keyLength) ? 38 : 46;
        }

        return length;
    }
	
	/**
	 * Builds one 0800 load request; field 60 ends in "370" and field 62 carries the record's 9F06
	 * and 9F22 TLV text.
	 */
	public byte[] composeLoad(String RESE_PRI_62) throws InterruptedException{
        LogUtil.i("apk----RESE_PRI_62",RESE_PRI_62);
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No") + "370");
        body.put("RESE_PRI_62", RESE_PRI_62);
        return MessageUtil.composeMsg("0800","41|42|60|62","",body);
    }
	
	/**
	 * Closing 0800 message with only fields 41, 42 and 60 (ending "371"), sent once after every
	 * record has been loaded.
	 */
	public byte[] composeLoadEnd() throws InterruptedException{
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No")
                + "371");
        return MessageUtil.composeMsg("0800", "41|42|60", "", body);
    }
	
	/**
	 * Clears the keys for rid, then adds each downloaded key after hex decoding. Every key is
	 * attempted before a single failure is reported, and the key version is saved only when all
	 * were added.
	 */
	private void setNewLandPublicKey() {
	    //清空公钥
	    latch = new CountDownLatch(1);
		EmvModule emvmodule = (EmvModule) manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		try {
			emvmodule.clearAllCAPublicKey(rid);
		} catch (Exception e) {
			latch.countDown();
			throw new RuntimeException(e);
		}
		// The clear call is synchronous, so the latch is already released and await returns at
		// once.
		latch.countDown();
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		
		boolean addFailed = false;
		for(String key : publickeyList){
			LogUtil.i( "public key",key);
			byte[] data = ISOUtils.hex2byte(key);
			boolean added = emvmodule.addCAPublicKey(data);
			LogUtil.i( "apk---IC卡公钥", added ? "成功" : "失败" );
			if (!added) {
				addFailed = true;
			}
		}
		if (addFailed) {
			throw new RuntimeException("IC卡公钥下载失败");
		}
		mPOSData.icPukVerSave();
	}
	
	/**
	 * Same flow as the Newland path but with the listener-based reader API, blocking on a latch
	 * after each asynchronous call until its callback fires.
	 */
	private void setPublicKey(){
		latch = new CountDownLatch(1);
		reader.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
            
            @Override
            public void onError(int errCode, String error) {
                // A failed clear is only logged; the keys are still added afterwards.
                latch.countDown();
                LogUtil.i( "apk---IC卡公钥清空","失败" );
            }
            
            @Override
            public void onClearPubKeysSucc() {
                latch.countDown();
                LogUtil.i( "apk---IC卡公钥清空","成功" );
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A one-element array lets the anonymous listeners record a failure, as they can only
        // capture effectively final locals.
        final boolean[] addFailed = {false};
        for(String key : publickeyList){
            LogUtil.i( "public key",key);
            byte[] data = Convert.str2Bcd(key);
            // A fresh latch per key, because the previous one has already been counted down; the
            // callback reads the field while this thread is still waiting on it.
            latch = new CountDownLatch(1);
            reader.addPubKey( data, new BasicReaderListeners.AddPubKeyListener() {
                
                @Override
                public void onError(int errCode, String error) {
                    addFailed[0] = true;
                    latch.countDown();
                    LogUtil.i( "apk---IC卡公钥","失败" );
                }
                
                @Override
                public void onAddPubKeySucc() {
                    latch.countDown();
                    LogUtil.i( "apk---IC卡公钥","成功" );
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (addFailed[0]) {
            throw new RuntimeException("IC卡公钥下载失败");
        }
        mPOSData.icPukVerSave();
	}

	/**
	 * Sends msg and reads a 2-byte length header, which Utils turns into hex text and then a
	 * decimal byte count. It then reads that many bytes as the reply. Returns null when the header
	 * read yields no bytes, and closes the socket after every exchange.
	 */
	protected byte[] socketGetResult(byte[] msg) throws Exception {

	    byte rspBuffer[];
	        SocketUtils.send(msg);
	        byte[] lengthbyte = new byte[2];
	        int length = SocketUtils.receive( lengthbyte,0, 2);
            LogUtil.i("apk---len=",length);
            if( length <= 0 ) return null;
	        String lengthstr = Utils.byte2HexStr( lengthbyte, false);		    
			String dec_length = Utils.HexToDec(lengthstr);
            rspBuffer = new byte[Integer.parseInt(dec_length)];
            SocketUtils.receive(rspBuffer, 0, Integer.parseInt(dec_length));
            SocketUtils.close();
	    return rspBuffer;
	   
	}
}
