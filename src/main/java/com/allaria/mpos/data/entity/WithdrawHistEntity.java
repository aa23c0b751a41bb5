/*
 * Serializable data holder for one withdrawal history record. Every instance field is a String
 * except the boolean selection flag, so amounts, times and status codes are kept exactly as
 * received. Each accessor only reads or writes its own field, with no parsing, validation or
 * persistence, so any formatting or arithmetic on these values has to happen in the caller.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

/**
 * Instances can be written with Java serialization as a whole, so every field type has to stay
 * serializable; all of them are String or boolean.
 */
public class WithdrawHistEntity implements Serializable{
    /**
     * 提现笔数
     */
    private String WD_COUNT;
    /**
     * 集团成员名+操作员工号 无分割号（）
     */
    private String RCV_OPER;
    /**
     * 收货手机号
     */
    private String RCV_MOBILE;
    /**
     * 邮编
     */
    private String RCV_POST;
    /**
     * 地址
     */
    private String RCV_ADDR;
    /**
     *流水批次号
     */
    private String JRN_NO;
    /**
     *流水序号
     */
    private String JRN_SEQ;
    /**
     *提现时间
     */
    private String AC_TM;
    /**
     *提现金额
     */
    private String TXN_AMT;
    /**
     *实际提现费金额
     */
    private String ACT_WD_FEE_AMT;
    /**
     *提现费金额
     */
    private String FEE_AMT;
    /**
     *处理状态
     */
    private String AC_TX_STS;
    /**
     * 处理状态 审核状态
     */
    private String PS_APPR_STS;
    /**
     * 是否被选中
     */
    private boolean ISBUY;

    /**
     * No description is kept for this field; like the others it is stored and returned unchanged.
     */
    private String WD_NAME;


    public String getWD_NAME() {
        return WD_NAME;
    }

    public void setWD_NAME(String WD_NAME) {
        this.WD_NAME = WD_NAME;
    }

    /**
     * A new instance starts with false here, because ISBUY is a primitive boolean with no
     * initializer; the accessor uses the get prefix, not is.
     */
    public boolean getISBUY() {
        return ISBUY;
    }

    public void setISBUY(boolean ISBUY) {
        this.ISBUY = ISBUY;
    }

    public String getWD_COUNT() {
        return WD_COUNT;
    }

    public void setWD_COUNT(String WD_COUNT) {
        this.WD_COUNT = WD_COUNT;
    }

    public String getRCV_OPER() {
        return RCV_OPER;
    }

    public void setRCV_OPER(String RCV_OPER) {
        this.RCV_OPER = RCV_OPER;
    }

    public String getRCV_MOBILE() {
        return RCV_MOBILE;
    }

    public void setRCV_MOBILE(String RCV_MOBILE) {
        this.RCV_MOBILE = RCV_MOBILE;
    }

    public String getRCV_POST() {
        return RCV_POST;
    }

    public void setRCV_POST(String RCV_POST) {
        this.RCV_POST = RCV_POST;
    }

    public String getRCV_ADDR() {
        return RCV_ADDR;
    }

    public void setRCV_ADDR(String RCV_ADDR) {
        this.RCV_ADDR = RCV_ADDR;
    }

    public String getJRN_NO() {
        return JRN_NO;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * on the left assigns the field without needing this.
     */
    public void setJRN_NO(String jRN_NO) {
        JRN_NO = jRN_NO;
    }

    public String getJRN_SEQ() {
        return JRN_SEQ;
    }

    public void setJRN_SEQ(String jRN_SEQ) {
        JRN_SEQ = jRN_SEQ;
    }

    public String getAC_TM() {
        return AC_TM;
    }

    public void setAC_TM(String aC_TM) {
        AC_TM = aC_TM;
    }

    public String getTXN_AMT() {
        return TXN_AMT;
    }

    public void setTXN_AMT(String tXN_AMT) {
        TXN_AMT = tXN_AMT;
    }

    public String getACT_WD_FEE_AMT() {
        return ACT_WD_FEE_AMT;
    }

    public void setACT_WD_FEE_AMT(String aCT_WD_FEE_AMT) {
        ACT_WD_FEE_AMT = aCT_WD_FEE_AMT;
    }

    public String getFEE_AMT() {
        return FEE_AMT;
    }

    public void setFEE_AMT(String fEE_AMT) {
        FEE_AMT = fEE_AMT;
    }

    public String getAC_TX_STS() {
        return AC_TX_STS;
    }

    public void setAC_TX_STS(String aC_TX_STS) {
        AC_TX_STS = aC_TX_STS;
    }

    public String getPS_APPR_STS() {
        return PS_APPR_STS;
    }

    public void setPS_APPR_STS(String pS_APPR_STS) {
        PS_APPR_STS = pS_APPR_STS;
    }

    /**
     * Static accessor that just returns the serialization version constant declared below.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException, so keep it when adding fields.
	 */
	private static final long serialVersionUID = 5847789186911663338L;
}
