/*
 * Serializable record of seven String fields stored exactly as given, plus a boolean isCheck flag
 * with its own default.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

public class WithdrawDataEntity implements Serializable {

	/**
	 * A fixed ID stops Java serialization from deriving one from the class shape, so changing the
	 * fields does not change the ID.
	 */
	private static final long serialVersionUID = 5847789186911663338L;
	//LOG_NO 订单号    	
	private String LOG_NO;
	//手续费
	private String MERC_FEE_AMT;
	//交易时间 AC_DT 交易日期    TXN_TM; 
	private String AC_DT;
	private String TXN_TM;
	//TXN_CD交易类型
	private String TXN_CD;
	//RN     ;// 　成功失败状态
	private String RN;
	//CRD_NO     ;// 　卡号
	private String CRD_NO;
	//TXN_AMT    ;// 交易金额
	private String TXN_AMT;
	/**
	 * Starts false in every new instance and is changed through setCheck.
	 */
	private boolean isCheck = false;
	
	public String getLOG_NO() {
		return LOG_NO;
	}
	public void setLOG_NO(String lOG_NO) {
		LOG_NO = lOG_NO;
	}
	public String getMERC_FEE_AMT() {
		return MERC_FEE_AMT;
	}
	public void setMERC_FEE_AMT(String mERC_FEE_AMT) {
		MERC_FEE_AMT = mERC_FEE_AMT;
	}
	public String getAC_DT() {
		return AC_DT;
	}
	public void setAC_DT(String aC_DT) {
		AC_DT = aC_DT;
	}
	public String getTXN_TM() {
		return TXN_TM;
	}
	public void setTXN_TM(String tXN_TM) {
		TXN_TM = tXN_TM;
	}
	public String getTXN_CD() {
		return TXN_CD;
	}
	public void setTXN_CD(String tXN_CD) {
		TXN_CD = tXN_CD;
	}
	public String getRN() {
		return RN;
	}
	public void setRN(String rN) {
		RN = rN;
	}
	public String getCRD_NO() {
		return CRD_NO;
	}
	public void setCRD_NO(String cRD_NO) {
		CRD_NO = cRD_NO;
	}
	public String getTXN_AMT() {
		return TXN_AMT;
	}
	public void setTXN_AMT(String tXN_AMT) {
		TXN_AMT = tXN_AMT;
	}
	public boolean isCheck() {
		return isCheck;
	}
	/**
	 * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
	 * field.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
