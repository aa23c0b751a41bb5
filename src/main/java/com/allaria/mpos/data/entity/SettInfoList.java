/*
 * Serializable holder for a total, a count and a list of SettInfoListItem entries.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 结算列表全部查询对象
 */
public class SettInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private double BELANCECOUNT;
	/**
	 * Each value is stored as set; nothing ties COUNT to STLLIST.size() or BELANCECOUNT to the
	 * amounts in the list.
	 */
	private int COUNT;
	private List<SettInfoListItem> STLLIST;

	public double getBELANCECOUNT() {
		return BELANCECOUNT;
	}

	public void setBELANCECOUNT(double bELANCECOUNT) {
		BELANCECOUNT = bELANCECOUNT;
	}

	public int getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}

	public List<SettInfoListItem> getSTLLIST() {
		return STLLIST;
	}

	public void setSTLLIST(List<SettInfoListItem> sTLLIST) {
		STLLIST = sTLLIST;
	}
}
