/*
 * Serializable holder for day and month amounts, DAYTRDE and MONTHTRDE, and a TRDELIST of
 * TradeHomeInfoItem entries.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 交易信息
 */
public class TradeHomeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private double DAYTRDE;
	private double MONTHTRDE;
	/**
	 * This is null until setTRDELIST is called. The two doubles are set separately and are not
	 * summed from the list.
	 */
	private List<TradeHomeInfoItem> TRDELIST;

	public double getDAYTRDE() {
		return DAYTRDE;
	}

	public void setDAYTRDE(double dAYTRDE) {
		DAYTRDE = dAYTRDE;
	}

	public double getMONTHTRDE() {
		return MONTHTRDE;
	}

	public void setMONTHTRDE(double mONTHTRDE) {
		MONTHTRDE = mONTHTRDE;
	}

	public List<TradeHomeInfoItem> getTRDELIST() {
		return TRDELIST;
	}

	public void setTRDELIST(List<TradeHomeInfoItem> tRDELIST) {
		TRDELIST = tRDELIST;
	}
}
