/*
 * Serializable entry of TradeInfoList whose setTRDETYP turns known type codes into Chinese display
 * labels.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

/**
 * 交易存放的数据对象
 */
public class TradeInfoListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CRDNO;
	private String PID;
	private String TRDETYP;
	private double BLANCE;
	private String LOGNO;

	public String getCRDNO() {
		return CRDNO;
	}

	public void setCRDNO(String cRDNO) {
		CRDNO = cRDNO;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getTRDETYP() {
		return TRDETYP;
	}

	public void setTRDETYP(String tRDETYP) {
		// Maps "2010020", "2013010" and "M282" to fixed labels and keeps any other value
		// unchanged. For example, "2013010" is stored as "秒到" and the code itself is lost. Because
		// equals is called on the argument, a null throws NullPointerException.
		if (tRDETYP.equals("2010020")) {
			tRDETYP = "消费";
		} else if (tRDETYP.equals("2013010")) {
			tRDETYP = "秒到";
		} else if (tRDETYP.equals("M282")) {
			tRDETYP = "微信";
		}
		TRDETYP = tRDETYP;
	}

	public double getBLANCE() {
		return BLANCE;
	}

	public void setBLANCE(double bLANCE) {
		BLANCE = bLANCE;
	}

	public String getLOGNO() {
		return LOGNO;
	}

	public void setLOGNO(String lOGNO) {
		LOGNO = lOGNO;
	}

}
