/*
 * Serializable entry for SettHomeInfo's STLLIST, with one amount and two text fields.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

/**
 * 结算存放数据对象
 */
public class SettHomeInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is a double here, whereas SettInfoListItem keeps a field of the same name as a String.
	 */
	private double STLBALENCE;
	private String STLDATE;
	private String STLID;

	public double getSTLBALENCE() {
		return STLBALENCE;
	}

	public void setSTLBALENCE(double sTLBALENCE) {
		STLBALENCE = sTLBALENCE;
	}

	public String getSTLDATE() {
		return STLDATE;
	}

	public void setSTLDATE(String sTLDATE) {
		STLDATE = sTLDATE;
	}

	public String getSTLID() {
		return STLID;
	}

	public void setSTLID(String sTLID) {
		STLID = sTLID;
	}
}
