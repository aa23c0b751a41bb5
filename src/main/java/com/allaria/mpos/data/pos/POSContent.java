/*
 * Constant header values and per-message-type field lists for building terminal messages. Each
 * group pairs a message type code with pipe-separated lists of required and optional field
 * numbers. The gather and flash-gather groups carry identical values, as do the gather-cancel and
 * balance-query groups.
 */
package com.allaria.mpos.data.pos;

public class POSContent {
    public static final String MPOS_HEAD = "000000000000"; // 嵌入长度
    public static final String MPOS_TPDU = "6004100000";

    public static final String MPOS_RESE_PRI_63 = "CUP";// 域63的保留信息
    public static final String MPOS_SIGNIN_MSG_TYPE = "0800";
    public static final String MPOS_SIGNIN_MUST_USED_FIELD = "11|42|46|60|62|63";
    /**
     * Empty means sign-in has no optional fields; String.split on a pipe over this value gives one
     * empty element, not zero.
     */
    public static final String MPOS_SIGNIN_OPTIONAL_USED_FIELD = "";
    public static final String MPOS_GATHER_MSG_TYPE = "0200";

    public static final String MPOS_GATHER_MUST_USED_FIELD = "2|3|4|11|22|25|41|42|46|49|60|64";
    public static final String MPOS_GATHER_OPTIONAL_USED_FIELD = "14|23|26|30|35|36|52|53|55";

    public static final String MPOS_GATHER_MSGFLASH_TYPE = "0200";
    public static final String MPOS_GATHER_MUST_USEDFLASH_FIELD = "2|3|4|11|22|25|41|42|46|49|60|64";
    public static final String MPOS_GATHER_OPTIONALFLASH_USED_FIELD = "14|23|26|30|35|36|52|53|55";

    public static final String MPOS_GATHER_CANCEL_MSG_TYPE = "0200";
    public static final String MPOS_GATHER_CANCEL_MUST_USED_FIELD = "2|4|11|15|37|41|42|60|62|63|64";
    public static final String MPOS_GATHER_CANCEL_OPTIONAL_USED_FIELD = "";
    public static final String MPOS_SIGN_UPLOAD_MSG_TYPE = "0920";
    public static final String MPOS_SIGN_UPLOAD_MUST_USED_FIELD = "2|4|11|15|37|41|42|60|62|64";
    /**
     * Field 63 is optional for sign upload, whereas the gather-cancel required list includes it.
     */
    public static final String MPOS_SIGN_UPLOAD_OPTIONAL_USED_FIELD = "63";

    public static final String MPOS_BALANCE_QUERY_MSG_TYPE = "0200";// 消息类型0200
    public static final String MPOS_BALANCE_QUERY_MUST_USED_FIELD = "2|4|11|15|37|41|42|60|62|63|64";// 必用域
    public static final String MPOS_BALANCE_QUERY_OPTIONAL_USED_FIELD = "";// 可选域
}
