/*
 * Gathers string constants used as field keys by code that sends and receives data; every
 * constant's value is identical to its own name, so referring to the constant yields exactly that
 * text. The class holds only static final fields and no behaviour, so changing a value changes the
 * key everywhere it is used.
 */
package com.allaria.mpos.base;

/**
 * 发送信息与接收信息公用的全局字段
 *用于共享
 * 此类主要是存储各种字段的标示
 */
public class SendKeyWord {
	
	/**机构代码*/
	public static final String REG = "REG";
	public static final String MSG_COD = "MSG_COD";

	public static final String PRO_ADD = "PRO_ADD"; 

	public static final String PRO_NB = "PRO_NB"; 
	public static final String PRO_NM = "PRO_NM"; 


	public static final String CON_PH = "CON_PH";
    
	public static final String CON_NAME = "CON_NAME"; 
	public static final String CHECK_ADD = "CHECK_ADD"; 
    
	public static final String MOD_ADD = "MOD_ADD"; 
	public static final String ADD_STYLE = "ADD_STYLE"; 
	public static final String MBL_TYP = "MBL_TYP";

	public static final String MCH_ID = "MCH_ID";

	public static final String MBL_NO = "MBL_NO"; 
	
	public static final String OUT_TRADE_NO = "OUT_TRADE_NO";
	public static final String PRO_MONEY = "PRO_MONEY";
	
	public static final String PRO_CODE = "PRO_CODE";

    public static final String PRO_SIGN = "PRO_SIGN";
	
	public static final String PASS = "PASS";

	public static final String ISVIPGET = "ISVIPGET";
	
	// 图片
	public static final String PIC_SM = "PIC_SM";
}
