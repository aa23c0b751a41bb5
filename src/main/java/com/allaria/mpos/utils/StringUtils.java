package com.allaria.mpos.utils;

import java.math.BigDecimal;

/**
 * Small string helpers: emptiness and cents to yuan.
 */
public class StringUtils {

	/** True for null, "" and text of spaces only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Cents to yuan with two decimals: "1234" gives "12.34"; null stays null. */
	public static String fen2yuan(String fen) {
		return fen == null ? null : new BigDecimal(fen.trim()).movePointLeft(2).setScale(2).toPlainString();
	}
}
