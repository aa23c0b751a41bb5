/*
 * Wraps a BigDecimal amount parsed from text; division returns a new HiAmt.
 */
package com.allaria.mpos.utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An amount held as an exact decimal number.
 */
public class HiAmt {
	private final BigDecimal opr;

	public HiAmt(String amount) {
		this(new BigDecimal(amount));
	}

	private HiAmt(BigDecimal amount) {
		opr = amount;
	}

	public HiAmt div(HiAmt divisor) {
		// DECIMAL128 keeps 34 significant digits, so 1 div 3 gives 0.333… instead of throwing; a
		// zero divisor still throws ArithmeticException.
		return new HiAmt(opr.divide(divisor.opr, MathContext.DECIMAL128));
	}

	public BigDecimal getOpr() {
		return opr;
	}
}
