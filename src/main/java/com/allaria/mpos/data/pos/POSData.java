/*
 * Mutable per-transaction data bag for card messages. Its constructor reads batch, terminal,
 * merchant, trace number and IC version values from MyPreference, and the setters for those values
 * write back under the same keys, so the next instance picks them up. IC parameter and public key
 * versions are updated in two steps: the set call only stages a pending value, the isSame check
 * compares it with the stored one, and the save call promotes the staged value and persists it.
 */
package com.allaria.mpos.data.pos;

import com.allaria.mpos.utils.MyPreference;

public class POSData {
    public String AUT_CD_38;
    public String PAN_2;
    private String PAN_2_SHOW;// 交易卡号显示 03
    public String TTXN_AMT_4;
    public String TTXN_AMT_4_SHOW;// 交易金额显示 04
    public String CSEQ_NO_11_OLD;
    private String CSEQ_NO_11;
    public String _CSEQ_NO_11;
    public String CTXN_TM_12;
    public String CTXN_DT_13;
    public String EXP_DT_14;
    public String STL_DAT_15;
    public String IN_MOD_22;
    public String SEP_NUM_23;
    public com.pax.xintuopay.mis.Enum.CardType cardType;
    public String TRACK_2_35;
    public String TRACK_3_36;
    public String RET_RE_NO_37;
    public String CPSCOD_39;
    private String TRM_NO;
    private String MERC_CD;
    public String MERC_CD_TRANSMIT;// 双免流程传过去
    private String MERC_ABBR;
    public String ADD_DATA_44;
    public String F56;
    private String icParaVerTmp;
    private String icParaVer;
    private String icPukVerTmp;
    private String icPukVer;
    public String PIN_DATA_52;
    public String BAL_AMT_54;
    public String IC_DAT_55;
    public String RESE_PRI_63;
    public String Batch_No_OLD;
    public String Batch_No;
    // ic卡参数文件
    public byte[] fileArr;
    // ic卡参数文件长度
    public int fileSize;
    public String fileName;
    public String phone = "00000000000";
    public String payBank;
    public String RSP_INF_82;

    public float repaymentPoundage = 30; //还款费率
    public int repaymentTime = 2; //每月还款次数
    public String repaymentPhone;  //推荐人手机号
    public String repaymentBank;//   银行名字
    public String repaymentName;//   持卡人名字
    public String repaymentAPN;//   卡尾号

    public String order; // 欠款信息，多条分号分割

    public String result;
    public String filepath;// ic参数文件路劲


    public POSData() {
        // Preferences are read once here; a later write made through another instance is not seen
        // by this one.
        Batch_No = MyPreference.get("Batch_No");
        TRM_NO = MyPreference.get("TRM_NO");
        MERC_CD = MyPreference.get("MERC_CD");
        MERC_ABBR = MyPreference.get("MERC_ABBR");
        CSEQ_NO_11 = MyPreference.get("CSEQ_NO");
        icParaVer = MyPreference.get("icParaVer");
        // Defaults to 1 so that isSameIcParaVer has a non-null receiver from construction on.
        if (icParaVer == null) {
            icParaVer = "1";
        }
        icPukVer = MyPreference.get("icPukVer");
        if (icPukVer == null) {
            icPukVer = "1";
        }
        payBank = "招商银行"; //默认招商
    }

    public String getBatch_No() {
        // A null or empty batch becomes 000001 in this field only; nothing is persisted until
        // setBatch_No runs.
        if (Batch_No == null || Batch_No.length() <= 0) {
            Batch_No = "000001";
        }
        return Batch_No;
    }

    public void setBatch_No(String tBatch_No) {
        Batch_No = tBatch_No;
        MyPreference.set("Batch_No", Batch_No);
    }

    public String getTRM_NO() {
        return TRM_NO;
    }

    public void setTRM_NO(String tRM_NO) {
        TRM_NO = tRM_NO;
        MyPreference.set("TRM_NO", TRM_NO);
    }

    public String getMERC_CD() {
        return MERC_CD;
    }

    public void setMERC_CD(String mERC_CD) {
        MERC_CD = mERC_CD;
        MyPreference.set("MERC_CD", MERC_CD);
    }

    public String getMERC_ABBR() {
        return MERC_ABBR;
    }

    public void setMERC_ABBR(String mERC_ABBR) {
        MERC_ABBR = mERC_ABBR;
        MyPreference.set("MERC_ABBR", MERC_ABBR);
    }

    public void setIcParaVer(String icParaVer) {
        // Only stages the value; getIcParaVer keeps returning the saved version until
        // icParaVerSave is called.
        this.icParaVerTmp = icParaVer;
    }

    public void setIcPukVer(String icPukVer) {
        this.icPukVerTmp = icPukVer;
    }

    public String getIcParaVer() {
        return icParaVer;
    }

    public void icParaVerSave() {
        // Call setIcParaVer first; otherwise the staged value is null, and null is both kept and
        // stored.
        this.icParaVer = icParaVerTmp;
        MyPreference.set("icParaVer", icParaVer);
    }

    public boolean isSameIcParaVer() {
        // Returns false when nothing is staged, since equals(null) is false.
        return icParaVer.equals(icParaVerTmp);
    }

    public String getIcPukVer() {
        return icPukVer;
    }

    public void icPukVerSave() {
        this.icPukVer = icPukVerTmp;
        MyPreference.set("icPukVer", icPukVer);
    }

    public boolean isSameIcPukVer() {
        return icPukVer.equals(icPukVerTmp);
    }

    public String getCSEQ_NO_11() {
        if (CSEQ_NO_11 == null || CSEQ_NO_11.length() <= 0) {
            CSEQ_NO_11 = "000001"; // 默认 000001
        }
        return CSEQ_NO_11;
    }

    public void setCSEQ_NO_11(String tCSEQ_NO_11) {
        // Null or empty input skips padding and is stored as is; getCSEQ_NO_11 then reports
        // 000001.
        if (tCSEQ_NO_11 != null && tCSEQ_NO_11.length() > 0) {
            int len = tCSEQ_NO_11.length();
            if (len < 6) {
                // Example: for 42 the length is 2, so four zeros are prepended, giving 000042;
                // input of six or more characters is kept unchanged and never truncated.
                for (int i = 0; i < 6 - len; i++) {
                    tCSEQ_NO_11 = "0" + tCSEQ_NO_11; // 左侧补零至6位
                }
            }
        }
        CSEQ_NO_11 = tCSEQ_NO_11;
        MyPreference.set("CSEQ_NO", tCSEQ_NO_11);
    }

    /**
     * Returns _CSEQ_NO_11, not the public CSEQ_NO_11_OLD field.
     */
    public String getCSEQ_NO_11_OLD() {
        return _CSEQ_NO_11;
    }

    public String getPAN_2_SHOW() {
        return PAN_2_SHOW;
    }

    /**
     * 显示处理：保留卡号前6位和后4位，其余以*代替
     */
    public void setPAN_2_SHOW(String pAN_2_SHOW) {
        // Example: 6222021234567890 (16 characters) keeps indexes 0 to 5 and 12 to 15, giving
        // 622202******7890. Input of ten characters or fewer is copied unchanged, and a null
        // argument throws NullPointerException at length().
        StringBuffer strb = new StringBuffer();
        for (int i = 0; i < pAN_2_SHOW.length(); i++) {
            if (i > 5 && i < pAN_2_SHOW.length() - 4) {
                strb.append("*");
            } else {
                strb.append(pAN_2_SHOW.charAt(i));
            }
        }
        PAN_2_SHOW = strb.toString();
    }
}
