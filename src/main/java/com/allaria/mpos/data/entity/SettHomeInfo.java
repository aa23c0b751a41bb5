/*
 * Serializable holder for day and month totals, DAYSTLBALENCE and MONTHSTLBALENCE, stored as
 * doubles, plus an STLLIST of SettHomeInfoItem entries.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 结算信息
 */
public class SettHomeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private double DAYSTLBALENCE;
	private double MONTHSTLBALENCE;
	/**
	 * This is null until set. The totals are stored separately and are not computed from this
	 * list.
	 */
	private List<SettHomeInfoItem> STLLIST;

	public double getDAYSTLBALENCE() {
		return DAYSTLBALENCE;
	}

	public void setDAYSTLBALENCE(double dAYSTLBALENCE) {
		DAYSTLBALENCE = dAYSTLBALENCE;
	}

	public double getMONTHSTLBALENCE() {
		return MONTHSTLBALENCE;
	}

	public void setMONTHSTLBALENCE(double mONTHSTLBALENCE) {
		MONTHSTLBALENCE = mONTHSTLBALENCE;
	}

	public List<SettHomeInfoItem> getSTLLIST() {
		return STLLIST;
	}

	public void setSTLLIST(List<SettHomeInfoItem> sTLLIST) {
		STLLIST = sTLLIST;
	}

}
