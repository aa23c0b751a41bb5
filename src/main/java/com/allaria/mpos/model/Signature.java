/*
 * Sends a 0920 message carrying the card number, amount, sequence, settlement date, reference
 * number, batch and the hex form of the shared fileName, then reads a reply that starts with a
 * two-byte length. The call runs on the background thread of the task that BaseSocketCtrl sets up.
 * compose builds the request, socketGetResult performs the exchange, and updateBatch_No may adopt
 * a new batch number. doInBackground hands the callback a Boolean and leaves any failure text in
 * mPOSData.F56.
 */
package com.allaria.mpos.model;

import android.text.TextUtils;

import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.application.ApplicationEx;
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

public class Signature extends BaseSocketCtrl {
    /**
     * Static, so each construction overwrites one value that is shared by every instance.
     */
    public static long lastTime;

    public Signature(BaseActivity activity, PaxXinTuoPayManager reader, CallBack mCallBack) {
        super(activity, reader, mCallBack);
        lastTime = System.currentTimeMillis();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Holds the most recent request built by compose.
     */
    byte[] msg = null;

    @Override
    protected Object doInBackground(Void... arg0) {
        boolean ok = false;
        try {
            msg = compose();
            if (msg == null) {
                return false;
            }
            // A null reply means the two-byte length read returned nothing.
            byte[] resp = socketGetResult(msg);
            if (resp == null) {
                mPOSData.F56 = "通信超时";
                return false;
            }
            // Checked only after the network exchange, so a cancelled task still sends its request
            // but returns false before it parses the reply or updates POS data.
            if (mMyAsyncTask.isCancelled()) {
                return false;
            }
            Map<String, String> response = MessageUtil.DeCompressParser(resp, resp.length);
            LogUtil.i("apk--response:", response);
            // Runs before the response-code check, so a declined reply can still change the stored
            // batch number.
            updateBatch_No(response);
            if (!"00".equals(response.get("CPSCOD"))) {
                mPOSData.F56 = response.get("F56");
                // The empty-string test cannot throw on null, and the null test follows it. With
                // no F56 text, CPSCOD "51" gives "51交易失败".
                if ("".equals(mPOSData.F56) || mPOSData.F56 == null) {
                    mPOSData.F56 = response.get("CPSCOD") + "交易失败";
                }
                return false;
            }
            ok = true;
            // Keeps the sequence number the server echoed back, and only on success.
            mPOSData._CSEQ_NO_11 = response.get("CSEQ_NO");
        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O failures set errorCode. Other exceptions, such as a short field 60, return
            // false and keep the previous code.
            errorCode = ERROR_CODE_NET_EXCEPTION;
            mPOSData.F56 = "通信超时";
            ok = false;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            try {
                // Runs on every path, including the early returns. socketGetResult may already
                // have closed the socket.
                SocketUtils.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public byte[] compose() throws InterruptedException {
        HashMap<String, String> bodyMap = new HashMap<String, String>();

        bodyMap.put("PAN", mPOSData.PAN_2);
        bodyMap.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        bodyMap.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        bodyMap.put("STL_DAT", mPOSData.STL_DAT_15);
        bodyMap.put("RET_RE_NO", mPOSData.RET_RE_NO_37);
        // Field 60 is "22" followed by the current batch number.
        bodyMap.put("RESE_PRI_60", "22" + mPOSData.getBatch_No());
        // Uses the platform default charset for the bytes of fileName.
        bodyMap.put("RESE_PRI_62", Utils.byte2HexStr(
                ApplicationEx.mPOSData.fileName.getBytes(), false));
        LogUtil.i("apk---PAN_2:", mPOSData.PAN_2);
        LogUtil.i("apk---TTXN_AMT_4:", mPOSData.TTXN_AMT_4);
        LogUtil.i("apk---CSEQ_NO_11:", mPOSData.getCSEQ_NO_11());
        LogUtil.i("apk---STL_DAT_15:", mPOSData.STL_DAT_15);
        LogUtil.i("apk---RET_RE_NO_37:", mPOSData.RET_RE_NO_37);
        LogUtil.i("apk---RESE_PRI_60:", "22" + mPOSData.getBatch_No());
        LogUtil.i("apk---RESE_PRI_62:",
                Utils.byte2HexStr(ApplicationEx.mPOSData.fileName.getBytes(), false));

        return MessageUtil.composeMsg("0920", "2|4|11|15|37|41|42|60|62|64", "63", bodyMap);
    }

    /**
     * Sends, reads a two-byte length prefix, then reads a body of that size. The prefix becomes a
     * hex string and then decimal digits, so bytes 0x01 0x2C ask for 300 bytes.
     */
    protected byte[] socketGetResult(byte[] sendData) throws Exception {
        byte[] data = null;
        SocketUtils.send(sendData);
        data = new byte[2];
        int len = SocketUtils.receive(data, 0, data.length);
        LogUtil.i("apk---len=", len);
        byte[] resp = null;
        // Zero or a negative count from the prefix read returns null, and the caller reports that
        // as a timeout.
        if (len <= 0) {
            resp = null;
        } else {
            String lengthStr = Utils.byte2HexStr(data, false);
            String lengthStrDec = Utils.HexToDec(lengthStr);
            len = Integer.parseInt(lengthStrDec);
            resp = new byte[len];
            SocketUtils.receive(resp, 0, len);
            SocketUtils.close();
        }
        return resp;
    }

    /**
     * Takes the six characters after the two-character prefix, so "22000457…" yields "000457". A
     * field shorter than eight characters throws, and doInBackground catches that.
     */
    private void updateBatch_No(Map<String, String> response) {
        if (response.containsKey("RESE_PRI_60")) {
            String newBatch_No = response.get("RESE_PRI_60").substring(2, 8);
            String storeBatch_No = mPOSData.getBatch_No();
            // Uses the batch number stored in preferences when the in-memory one is empty.
            if (TextUtils.isEmpty(storeBatch_No)) {
                storeBatch_No = MyPreference.get("Batch_No");
            }
            LogUtil.i("apk---更新批次号=", ";new:" + newBatch_No + ";old:" + storeBatch_No + "60域"
                    + response.get("RESE_PRI_60"));
            // Writes only when the batch differs, so an equal batch leaves POS data untouched.
            if (!TextUtils.equals(newBatch_No, storeBatch_No)) {
                mPOSData.setBatch_No(newBatch_No);
            }
        }
    }
}
