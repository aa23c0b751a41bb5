/*
 * Serializable entry of SettInfoList, with five text fields and plain accessors.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

/**
 * 结算信息列表单个对象
 */
public class SettInfoListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String MERC_ID;
	private String RN;
	private String STLID;
	/**
	 * This is kept as a String, unlike the double STLBALENCE in SettHomeInfoItem, so callers must
	 * parse it before summing or formatting. A null or non-numeric value is not checked here.
	 */
	private String STLBALENCE;
	private String STLDATE;

	public String getMERC_ID() {
		return MERC_ID;
	}

	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}

	public String getSTLID() {
		return STLID;
	}

	public void setSTLID(String sTLID) {
		STLID = sTLID;
	}

	public String getRN() {
		return RN;
	}

	public void setRN(String rN) {
		RN = rN;
	}

	public String getSTLDATE() {
		return STLDATE;
	}

	public void setSTLDATE(String sTLDATE) {
		STLDATE = sTLDATE;
	}

	public String getSTLBALENCE() {
		return STLBALENCE;
	}

	public void setSTLBALENCE(String sTLBALENCE) {
		STLBALENCE = sTLBALENCE;
	}
}
