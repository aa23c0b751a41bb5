/*
 * Plain holder for five String fields, BIZ_CODE, OUT_TRADE_NO, TXN_AMT, TXN_DT and TXN_STS, each
 * with a getter and a setter.
 */
package com.allaria.mpos.data.entity;

public class Trading {
	public String getBIZ_CODE() {
		return BIZ_CODE;
	}
	public void setBIZ_CODE(String bIZ_CODE) {
		BIZ_CODE = bIZ_CODE;
	}
	public String getOUT_TRADE_NO() {
		return OUT_TRADE_NO;
	}
	public void setOUT_TRADE_NO(String oUT_TRADE_NO) {
		OUT_TRADE_NO = oUT_TRADE_NO;
	}
	public String getTXN_STS() {
		return TXN_STS;
	}
	public void setTXN_STS(String tXN_STS) {
		TXN_STS = tXN_STS;
	}
	private String BIZ_CODE;
	private String OUT_TRADE_NO;
	/**
	 * TXN_AMT and TXN_DT are plain text: no parsing, formatting or validation happens here, and
	 * null is accepted.
	 */
	private String TXN_AMT;
	private String TXN_DT;
	private String TXN_STS;
	
	public String getTXN_AMT() {
		return TXN_AMT;
	}
	public void setTXN_AMT(String tXN_AMT) {
		TXN_AMT = tXN_AMT;
	}
	public String getTXN_DT() {
		return TXN_DT;
	}
	public void setTXN_DT(String tXN_DT) {
		TXN_DT = tXN_DT;
	}
	
	
   
}
