/*
 * Serializable pair of an amount and an ACDT string.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;

public class TradeHomeInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private double BLANCE;
	private String ACDT;

	public double getBLANCE() {
		return BLANCE;
	}

	public void setBLANCE(double bLANCE) {
		BLANCE = bLANCE;
	}

	public String getACDT() {
		return ACDT;
	}

	public void setACDT(String aCDT) {
		ACDT = aCDT;
	}

	@Override
	public String toString() {
		// Joins both fields with "///". For example, BLANCE 12.5 and ACDT "A1" give "12.5///A1",
		// and a null ACDT prints "null".
		return BLANCE + "///" + ACDT;
	}

}
