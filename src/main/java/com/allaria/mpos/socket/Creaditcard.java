/*
 * Sends a card sale as a 0200 message on the background task from BaseSocketCtrl. compose gathers
 * the sequence, batch, amount, expiry, track and IC data from the shared POS data, then waits for
 * the reader's date and time. doInBackground does one send and one receive, closes the socket,
 * parses and requires a valid MAC and code "00". Only then does it copy the reference number,
 * authorization code, PAN, expiry and IC data back into POS data.
 */
package com.allaria.mpos.socket;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.ByteArrayUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Creaditcard extends BaseSocketCtrl {
    public Creaditcard(BaseActivity activity, PaxXinTuoPayManager reader, CallBack mCallBack) {
        super(activity, reader, mCallBack);
    }

    /**
     * Last request built by compose.
     */
    byte[] msg = null;

    @Override
    protected Object doInBackground(Void... arg0) {
        try {
            msg = compose();
            if (msg == null) {
                return false;
            }
            // The reply is read in a single receive that holds at most 2048 bytes.
            byte[] data = new byte[2048];
            int len;
            try {
                SocketUtils.send(msg);
                len = SocketUtils.receive(data);
            } finally {
                // The socket is closed before parsing, even when send or receive throws.
                SocketUtils.close();
            }
            LogUtil.i("len=", len);
            // Negative counts fail. Zero still reaches the parser.
            if (len < 0) {
                return false;
            }
            // 解析数据
            Map<String, String> response = MessageUtil.DeCompressParser(data, len);
            LogUtil.i("response:", response.get("CPSCOD"));
            // A bad MAC or a non-"00" code returns false with POS data unchanged, and errorCode is
            // not set here.
            if (!MessageUtil.checkMAC(response.get("MAC"))) {
                return false;
            }
            LogUtil.i("MAC:", "MAC计算正确");
            if (!"00".equals(response.get("CPSCOD"))) {
                return false;
            }
            //更新数据
            mPOSData.RET_RE_NO_37 = response.get("RET_RE_NO");
            mPOSData.AUT_CD_38 = response.get("AUT_CD");
            mPOSData.PAN_2 = response.get("PAN");
            mPOSData.EXP_DT_14 = response.get("EXP_DT");
            mPOSData.IC_DAT_55 = response.get("IC_DAT");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] compose() throws InterruptedException {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());//CSEQ_NO_11
        // Batch "000457" yields "22000457000500".
        bodyMap.put("RESE_PRI_60", "22" + mPOSData.getBatch_No() + "000500");//RESE_PRI_60
        bodyMap.put("PRO_COD", "000000");
        bodyMap.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        bodyMap.put("IN_MOD", "022");
        bodyMap.put("CON_MOD", "00");
        bodyMap.put("CCY", "156");

        bodyMap.put("EXP_DT", mPOSData.EXP_DT_14);
        bodyMap.put("SECUR_INF", "0600000000000000");

        // 2轨
        if (mPOSData.TRACK_2_35 != null) {
            // The hex-stored track is decoded to text in the default charset with '=' turned into
            // 'D'.
            String track2 = new String(ByteArrayUtils.hexString2ByteArray(mPOSData.TRACK_2_35))
                    .replaceAll("=", "D");
            bodyMap.put("TRACK_2", track2);
        }
        // 3轨
        if (mPOSData.TRACK_3_36 != null) {
            String track3 = new String(ByteArrayUtils.hexString2ByteArray(mPOSData.TRACK_3_36))
                    .replaceAll("=", "D");
            bodyMap.put("TRACK_3", track3);
        }
        // 将IC卡数据压入55域
        bodyMap.put("IC_DAT", mPOSData.IC_DAT_55);

        // 获取当前交易时间
        final CountDownLatch latch = new CountDownLatch(1);
        final StringBuffer time = new StringBuffer();
        reader.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                latch.countDown();
            }

            @Override
            public void onGetDateTimeSucc(String date) {
                // Characters 4 to 11 of the reader's string. The first four become the date field
                // and the last four the time field.
                time.append(date.substring(4, 12));
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            // Rethrown, and doInBackground's generic catch then returns false.
            throw e1;
        }
        // After a reader error, neither the date nor the time field is sent and CTXN_DT_13 is
        // kept.
        if (time.length() > 0) {
            LogUtil.i("time", time);
            bodyMap.put("CTXN_TM", time.substring(4));

            mPOSData.CTXN_DT_13 = time.substring(0, 4);
            bodyMap.put("CTXN_DT", mPOSData.CTXN_DT_13);
        }

        return MessageUtil.composeMsg("0200",
                "3|4|11|14|22|23|25|35|36|41|42|49|53|55|60|62|" +
                        "77|78|83|111|113|114|116|128",
                "", bodyMap);
    }
}
