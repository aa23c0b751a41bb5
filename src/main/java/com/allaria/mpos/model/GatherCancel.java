/*
 * Composes a request that refers to an earlier transaction through its old batch and sequence
 * numbers, sends it over the shared socket and reads the reply. The reply is then checked and
 * copied into the shared mPOSData. doInBackground runs compose, then socketGetResult, then parses
 * the reply. A reply is accepted only when its response code is "00" and its MAC check passes. On
 * acceptance, updateBatch_No adjusts the batch number and the reply fields are copied into
 * mPOSData. Any failure leaves a message in F56 and returns false.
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

public class GatherCancel extends BaseSocketCtrl {
    boolean isIC;
    /**
     * Holds the last composed request bytes, set by doInBackground before they are sent.
     */
    byte[] msg = null;


    public GatherCancel(BaseActivity activity, PaxXinTuoPayManager mPaxMisPos, CallBack mCallBack) {
        super(activity, mPaxMisPos, mCallBack);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        boolean success = false;
        try {
            msg = compose();
            if (msg == null) {
                return false;
            }
            byte[] rsp = socketGetResult(msg);
            // socketGetResult returns null only when reading the two-byte length header gives zero
            // or fewer bytes.
            if (rsp == null) {

                mPOSData.F56 = "通信超时";
                return false;
            }
            // Checked after the reply arrives, so a cancelled task leaves mPOSData untouched.
            if (mMyAsyncTask.isCancelled()) {
                return false;
            }
            Map<String, String> me = MessageUtil.DeCompressParser(rsp, rsp.length);
            LogUtil.i("apk--response:", me.get("CPSCOD"));
            mPOSData.CPSCOD_39 = me.get("CPSCOD");
            if (!"00".equals(mPOSData.CPSCOD_39)) {
                mPOSData.F56 = me.get("F56");
                // Falls back to a default text when the reply has no F56 or an empty one.
                if ("".equals(mPOSData.F56) || mPOSData.F56 == null) {
                    mPOSData.F56 = "交易失败";
                }
                errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                LogUtil.i("mPOSData.CPSCOD_39", false);
                return false;
            }

            // The MAC is checked only after the code is "00", so failed replies are never
            // MAC-checked.
            if (!MessageUtil.checkMAC(me.get("MAC"))) {
                return false;
            }
            updateBatch_No(me);
            LogUtil.i("mPOSData.CPSCOD_39", mPOSData.CPSCOD_39);
            LogUtil.i("MAC:", "MAC计算正确");

            mPOSData.CTXN_TM_12 = me.get("CTXN_TM");
            mPOSData.CTXN_DT_13 = me.get("CTXN_DT");
            mPOSData.RET_RE_NO_37 = me.get("RET_RE_NO");
            mPOSData.PAN_2 = me.get("PAN");
            mPOSData.EXP_DT_14 = me.get("EXP_DT");
            mPOSData.STL_DAT_15 = me.get("STL_DAT");
            mPOSData.IC_DAT_55 = me.get("IC_DAT");
            mPOSData._CSEQ_NO_11 = me.get("CSEQ_NO");
            success = true;

        } catch (IOException e) {
            e.printStackTrace();
            mPOSData.F56 = "通信超时";
            errorCode = ERROR_CODE_NET_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            mPOSData.F56 = "交易失败";
        } finally {
            // Runs on every path, even though socketGetResult already closes the socket after a
            // full read.
            try {
                SocketUtils.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    public byte[] compose() throws InterruptedException {
        /** 交易请求域 */
        HashMap<String, String> body = new HashMap<String, String>();
        // The next sequence number is the stored value plus one, e.g. "000123" gives "124". It is
        // not saved back here. A missing or non-numeric value throws, and the general catch in
        // doInBackground handles it.
        int reqNo = Integer.valueOf(MyPreference.get("CSEQ_NO")) + 1;
        mPOSData.setCSEQ_NO_11(String.valueOf(reqNo));

        // 主账号
        body.put("PAN", mPOSData.PAN_2);
        // 交易处理码
        body.put("PRO_COD", "200000");

        // 交易金额
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        //密码
        if(!TextUtils.isEmpty(mPOSData.PIN_DATA_52))
        {
            // The PIN fields are added only for a non-empty PIN block other than the all-f value.
            // In every case the entry mode's first two digits come from the card type: magnetic or
            // other. Its last digit is "1" when a PIN is sent and "2" otherwise.
            if(!"ffffffffffffffff".equals(mPOSData.PIN_DATA_52))
            {
                if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
                    body.put("PIN_CAP_CODE", "06");
                    mPOSData.IN_MOD_22 = "021";
                    body.put("SECUR_INF","2600000000000000" );
                } else {
                    body.put("PIN_CAP_CODE", "12");
                    mPOSData.IN_MOD_22 = "051";
                    body.put("SECUR_INF","2600000000000000" );
                }
                body.put("PIN_DATA",mPOSData.PIN_DATA_52);
            }else{
                if(CardType.MAGNETIC_CARD.equals(mPOSData.cardType)){
                    mPOSData.IN_MOD_22 = "022";
                }else{
                    mPOSData.IN_MOD_22 = "052";
                }
            }
        }else{
            if(CardType.MAGNETIC_CARD.equals(mPOSData.cardType)){
                mPOSData.IN_MOD_22 = "022";
            }else{
                mPOSData.IN_MOD_22 = "052";
            }
        }
        // Left-pads to three digits, e.g. "7" becomes "007". Longer values are kept as is.
        if(mPOSData.SEP_NUM_23 != null){
            String sep_num = mPOSData.SEP_NUM_23;
            if (sep_num.length() < 3) {
                while (sep_num.length() < 3) {
                    sep_num = "0" + sep_num;
                }
            }
            body.put("SEP_NUM", sep_num);
        }
        // 服务点输入方式码
        body.put("IN_MOD",mPOSData.IN_MOD_22);
        // 条件码
        body.put("CON_MOD", "00");
        // 检索参考号
        body.put("RET_RE_NO", mPOSData.RET_RE_NO_37);
        // 交易货币代码 默认156 人民币
        body.put("CCY", "156");
        // 保留域1
        body.put("RESE_PRI_60", "23" + mPOSData.getBatch_No() + "000500");
        // 初始信息
        body.put("ORI_MES",mPOSData.Batch_No_OLD+mPOSData.CSEQ_NO_11_OLD);
        // 卡有效期
        body.put("EXP_DT",mPOSData.EXP_DT_14);
        //二磁道
        if(mPOSData.TRACK_2_35 != null){
            // Every "=" in the track data is replaced with "D" before sending.
            body.put("TRACK_2",mPOSData.TRACK_2_35.replaceAll("=","D"));
        }
        //三磁道
        if(mPOSData.TRACK_3_36 != null){
            body.put("TRACK_3",mPOSData.TRACK_3_36.replaceAll("=","D"));
        }
        // IC数据
        body.put("IC_DAT",mPOSData.IC_DAT_55);
        return MessageUtil.composeMsg("0200", "2|3|4|11|22|25|37|41|42|49|60|61|64",
                "14|23|26|35|36|38|52|53|55", body);
    }

    /**
     * Sends the message, then reads a two-byte big-endian length and that many body bytes. For
     * example, header bytes 0x01 0x2C become "012C", then "300", so 300 bytes are read.
     */
    protected byte[] socketGetResult(byte[] message) throws Exception {
        // 发送数据
        SocketUtils.send(message);

        byte[] head = new byte[2];

        // 收到报文头（包体长度）
        int headLen;

        headLen = SocketUtils.receive(head, 0, 2);

        LogUtil.i("apk---len=", headLen);

        if (headLen <= 0) {
            return null;
        }

        String message_len_hex = Utils.byte2HexStr(head, false);
        String message_len_dec = Utils.HexToDec(message_len_hex);
        int len = Integer.parseInt(message_len_dec);
        // 收到报文正文（交易数据）
        byte[] result = new byte[len];

        SocketUtils.receive(result, 0, len);

        SocketUtils.close();
        return result;
    }

    private void updateBatch_No(Map<String, String> me) {
        if (me.containsKey("RESE_PRI_60")) {
            // Takes characters 2 to 7, e.g. "23000124000500" gives "000124". A field shorter than
            // eight characters throws, and doInBackground's general catch handles it.
            String newBatchNo = me.get("RESE_PRI_60").substring(2, 8);
            String oldBatchNo = mPOSData.getBatch_No();
            // When mPOSData has no batch number, the stored preference is used for the comparison.
            if (TextUtils.isEmpty(oldBatchNo)) {
                oldBatchNo = MyPreference.get("Batch_No");
            }
            LogUtil.i("apk---更新批次号=", ";new:" + newBatchNo + ";old:" + oldBatchNo);

            // Only mPOSData is updated here. The stored preference is left unchanged.
            if (!TextUtils.equals(newBatchNo, oldBatchNo))
            {
                mPOSData.setBatch_No(newBatchNo);
            }
        }
    }
}
