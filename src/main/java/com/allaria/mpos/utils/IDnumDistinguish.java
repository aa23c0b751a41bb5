package com.allaria.mpos.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a resident ID number: 18 characters (17 digits and a check character, 0-9 or X, from
 * the ISO 7064 MOD 11-2 sum) or the old 15 digits, with a real birth date in it.
 */
public class IDnumDistinguish {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CHARS = "10X98765432";

	private final String idNum;

	public IDnumDistinguish(String idNum, String name) {
		this.idNum = idNum == null ? "" : idNum.trim().toUpperCase();
	}

	public boolean validate() {
		if (idNum.matches("\\d{15}")) {
			return isDate("19" + idNum.substring(6, 12));
		}
		if (!idNum.matches("\\d{17}[\\dX]") || !isDate(idNum.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNum.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CHARS.charAt(sum % 11) == idNum.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return date.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("18000101") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
