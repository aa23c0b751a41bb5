/*
 * A plain holder for the reply to a bank card account query, with one getter and one setter per
 * field and no checks.
 */
package com.pritetec.mpos.data.entity;

/** 银行卡账户信息查询 返回实体*/
public class BankCardInfo 
{
	/**
	 * No field has an initializer, so each getter returns null until its setter is called, unlike
	 * AuthInfo, whose strings mostly start empty.
	 */
	private String MERC_ID;      //  商户号
	private String BANKCORD;      //  银行卡号
	private String ACCOUNTNAME;     //  持卡人姓名 
	private String BANKNAME;      // 银行名称   
	private String BNK_TYP;      //    银行类型
	private String PURPOSE;      //     借贷标志
	private String BANKPHOTO;		//照片

	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}
	
	
	public String getBANKCORD() {
		return BANKCORD;
	}

	public void setBANKCORD(String bANKCORD) {
		BANKCORD = bANKCORD;
	}
	
	public String getACCOUNTNAME() {
		return ACCOUNTNAME;
	}
	public void setACCOUNTNAME(String aCCOUNTNAME) {
		ACCOUNTNAME = aCCOUNTNAME;
	}
	public String getBANKNAME() {
		return BANKNAME;
	}
	public void setBANKNAME(String bANKNAME) {
		BANKNAME = bANKNAME;
	}
	
	public String getBNK_TYP() {
		return BNK_TYP;
	}
	public void setBNK_TYP(String bNK_TYP) {
		BNK_TYP = bNK_TYP;
	}
	
	public String getPURPOSE() {
		return PURPOSE;
	}
	public void setPURPOSE(String pURPOSE) {
		PURPOSE = pURPOSE;
	}

	public String getBANKPHOTO() {
		return BANKPHOTO;
	}

	public void setBANKPHOTO(String bANKPHOTO) {
		BANKPHOTO = bANKPHOTO;
	}
}
