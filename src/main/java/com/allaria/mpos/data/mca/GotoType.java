/*
 * Holds fixed string keys for navigation and action types. Callers match against these values, so
 * the exact text of each one, including the two lower-case transfer and card keys, has to stay
 * stable.
 */
package com.allaria.mpos.data.mca;

public class GotoType {
    public static final String TYP_HOME_TRADE = "HOME_TRADE";
    public static final String TYP_HOME_WITHDRAW = "HOME_WITHDRAW";
    public static final String TYP_HOME_ACC = "HOME_ACC";
    public static final String TYP_HOME_SETTLE = "HOME_SETTLE";
    public static final String TYP_HOME_MORE = "HOME_MORE";
    public static final String TYP_GATHERING = "GATHER";
    public static final String TYP_GATHERING_CANCEL = "GATHER_CANCEL";
    public static final String TYP_BALANCE = "BALANCE";
    public static final String TYP_MORE_FIRMWARE = "FIRMWARE_UPDATE";

    public static final String TYP_MERCHANT_RECHARGE = "MERCHANT_RECHARGE";//商家充值

    /**
     * Unlike the upper-case keys above, these two values are lower case, so a String.equals match
     * needs this exact text.
     */
    public static final String BANK_TRANSFER = "banktransfer";//银行转账
    public static final String CREDIT_CARD = "creditcard";//信用卡
}
