/*
 * Serializable holder for list totals (BELANCECOUNT, FEE, AMOUNT and COUNT) and a TRDELIST of
 * TradeInfoListItem entries.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 交易全部数据对象
 */
public class TradeInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private double BELANCECOUNT;
	/**
	 * Every total is stored exactly as set and none is derived from TRDELIST. A caller that
	 * changes the list must also update COUNT and the amounts itself.
	 */
	private int COUNT;
	private double FEE;
	private double AMOUNT;
	private List<TradeInfoListItem> TRDELIST;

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

	public double getFEE() {
		return FEE;
	}

	public void setFEE(double fEE) {
		FEE = fEE;
	}

	public double getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(double aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public List<TradeInfoListItem> getTRDELIST() {
		return TRDELIST;
	}

	public void setTRDELIST(List<TradeInfoListItem> tRDELIST) {
		TRDELIST = tRDELIST;
	}
}
