/*
 * Builds the only message layout this program knows, "pos", once when the class loads, and hands
 * it out by name. pos() lists the header pseudo-fields with their digit counts, then registers
 * each data field by number, name, type, length and count of length digits. Iso8583Parser looks
 * layouts up here and reads each set field by its entry, so a field missing from this table makes
 * parsing fail.
 */
package com.allaria.mpos.http.iso8583;

import com.allaria.mpos.http.iso8583.Iso8583.Type;

/**
 * The message layouts, by name. "pos": the POS link to the payment gateway: TPDU (10 digits) and
 * HEAD (12 digits), the message type, the bitmap, then the fields in the ISO 8583 (1987) formats
 * of their numbers. Numbers pack two to a byte, lengths of variable fields likewise.
 */
public class Iso8583Configuration {

	private static final Iso8583 POS = pos();

	public Iso8583 getIso8583(String name) {
		// A literal on the left keeps a null name from throwing; like any name other than "pos",
		// it yields null.
		return "pos".equals(name) ? POS : null;
	}

	private static Iso8583 pos() {
		// Header digit counts are strings. parseHeader reads (digits + 1) / 2 bytes for each, so
		// TPDU takes 5 bytes and HEAD takes 6.
		Iso8583 m = new Iso8583("pos", new String[][] { { "TPDU", "10" }, { "HEAD", "12" } });
		// The last argument is the count of length digits: 0 means fixed length, 2 means a
		// one-byte BCD length prefix, and 3 means a two-byte prefix. For example, a 16-digit PAN
		// is the prefix byte 0x16 followed by 8 bytes of digits.
		m.add(2, "PAN", Type.NUMERIC, 19, 2);
		m.add(3, "PRO_COD", Type.NUMERIC, 6, 0);
		m.add(4, "TTXN_AMT", Type.NUMERIC, 12, 0);
		m.add(11, "CSEQ_NO", Type.NUMERIC, 6, 0);
		m.add(12, "CTXN_TM", Type.NUMERIC, 6, 0);
		m.add(13, "CTXN_DT", Type.NUMERIC, 4, 0);
		m.add(14, "EXP_DT", Type.NUMERIC, 4, 0);
		m.add(15, "STL_DAT", Type.NUMERIC, 4, 0);
		m.add(22, "IN_MOD", Type.NUMERIC, 3, 0);
		m.add(23, "SEP_NUM", Type.NUMERIC, 3, 0);
		m.add(25, "CON_MOD", Type.NUMERIC, 2, 0);
		m.add(26, "PIN_CAP_CODE", Type.NUMERIC, 2, 0);
		m.add(30, "F30", Type.TEXT, 9, 0);
		m.add(32, "ACQ_COD", Type.NUMERIC, 11, 2);
		m.add(35, "TRACK_2", Type.NUMERIC, 37, 2);
		// A 3-digit length, so the parser reads a two-byte prefix before the up to 104 digits.
		m.add(36, "TRACK_3", Type.NUMERIC, 104, 3);
		m.add(37, "RET_RE_NO", Type.TEXT, 12, 0);
		m.add(38, "AUT_CD", Type.TEXT, 6, 0);
		m.add(39, "CPSCOD", Type.TEXT, 2, 0);
		m.add(41, "TRM_NO", Type.TEXT, 8, 0);
		m.add(42, "MERC_CD", Type.TEXT, 15, 0);
		m.add(44, "ADD_DATA", Type.TEXT, 25, 2);
		m.add(46, "F46", Type.TEXT, 999, 3);
		m.add(48, "PRI_USE", Type.TEXT, 999, 3);
		m.add(49, "CCY", Type.TEXT, 3, 0);
		// BINARY fields are read as exactly this many raw bytes and passed through
		// AsciiCodec.bcd2AscStr.
		m.add(52, "PIN_DATA", Type.BINARY, 8, 0);
		m.add(53, "SECUR_INF", Type.NUMERIC, 16, 0);
		m.add(54, "BAL_AMT", Type.TEXT, 120, 3);
		m.add(55, "IC_DAT", Type.TEXT, 999, 3);
		m.add(56, "F56", Type.TEXT, 999, 3);
		m.add(58, "PBOC_DATA", Type.TEXT, 999, 3);
		m.add(60, "RESE_PRI_60", Type.TEXT, 999, 3);
		m.add(61, "ORI_MES", Type.TEXT, 999, 3);
		m.add(62, "RESE_PRI_62", Type.TEXT, 999, 3);
		m.add(63, "RESE_PRI_63", Type.TEXT, 999, 3);
		m.add(64, "MAC", Type.BINARY, 8, 0);
		m.add(77, "COU_ID", Type.NUMERIC, 10, 0);
		m.add(78, "TXN_RSV1", Type.NUMERIC, 10, 0);
		m.add(83, "TRM_OPERAT", Type.NUMERIC, 10, 0);
		m.add(104, "DEVISE_SN", Type.TEXT, 100, 3);
		m.add(111, "INF_SYNC", Type.TEXT, 999, 3);
		m.add(113, "APP_NUM", Type.TEXT, 999, 3);
		m.add(114, "APP_VER", Type.TEXT, 999, 3);
		m.add(116, "POS_HEALTH", Type.TEXT, 999, 3);
		// Shares the name MAC with field 64. The parser's map is keyed by name, so when both bits
		// are set, field 128, read later, is the value kept.
		m.add(128, "MAC", Type.BINARY, 8, 0);
		return m;
	}
}
