/*
 * Holds one response: a return code and text, a TXN_CD value and a list of REC records. Each REC
 * carries goods fields, prices, a main image URL, six numbered image URLs and a nested
 * IMG_URL_DETAIL holding another six. Every value is a String stored exactly as set, with no
 * parsing, checks or null handling. Getters return the same objects, so the list from getREC is
 * shared with this instance.
 */
package com.allaria.mpos.data.entity;

import java.util.List;

public class Result {
	private String RETURNCODE;
	private String RETURNCON;
	private String TXN_CD;
	/**
	 * This is null until setREC is called; nothing here creates an empty list.
	 */
	private List<REC> REC;

	public void setRETURNCODE(String RETURNCODE) {
		this.RETURNCODE = RETURNCODE;
	}

	public String getRETURNCODE() {
		return this.RETURNCODE;
	}

	public void setRETURNCON(String RETURNCON) {
		this.RETURNCON = RETURNCON;
	}

	public String getRETURNCON() {
		return this.RETURNCON;
	}

	public void setTXN_CD(String TXN_CD) {
		this.TXN_CD = TXN_CD;
	}

	public String getTXN_CD() {
		return this.TXN_CD;
	}

	public void setREC(List<REC> REC) {
		this.REC = REC;
	}

	public List<REC> getREC() {
		return this.REC;
	}

	/**
	 * REC is a non-static inner class, so creating one directly in Java needs an enclosing
	 * instance, as in result.new REC().
	 */
	public class REC {
		private String GOODS_NM;
		private String IMG_URL;
		/**
		 * PRE_PRICE and PRICE are kept as text, so callers must parse them before any arithmetic.
		 */
		private String PRE_PRICE;
		private String GOODS_ID;
		private String TM_SMP;
		/**
		 * This is separate from IMG_URL_1 to IMG_URL_6 below. The same six names exist both on REC
		 * and inside this nested object, and nothing copies one set into the other.
		 */
		private IMG_URL_DETAIL IMG_URL_DETAIL;
		private String IMG_URL_1;
		private String IMG_URL_2;
		private String IMG_URL_3;
		private String IMG_URL_4;
		private String DETAIL;
		private String IMG_URL_5;
		private String IMG_URL_6;
		private String RN;
		private String DESCRIBE;
		private String PRICE;

		public void setGOODS_NM(String GOODS_NM) {
			this.GOODS_NM = GOODS_NM;
		}

		public String getGOODS_NM() {
			return this.GOODS_NM;
		}

		public void setIMG_URL(String IMG_URL) {
			this.IMG_URL = IMG_URL;
		}

		public String getIMG_URL() {
			return this.IMG_URL;
		}

		public void setPRE_PRICE(String PRE_PRICE) {
			this.PRE_PRICE = PRE_PRICE;
		}

		public String getPRE_PRICE() {
			return this.PRE_PRICE;
		}

		public void setGOODS_ID(String GOODS_ID) {
			this.GOODS_ID = GOODS_ID;
		}

		public String getGOODS_ID() {
			return this.GOODS_ID;
		}

		public void setTM_SMP(String TM_SMP) {
			this.TM_SMP = TM_SMP;
		}

		public String getTM_SMP() {
			return this.TM_SMP;
		}

		/**
		 * Stores the reference it is given, so later edits to that IMG_URL_DETAIL show through
		 * this record.
		 */
		public void setIMG_URL_DETAIL(
				IMG_URL_DETAIL IMG_URL_DETAIL) {
			this.IMG_URL_DETAIL = IMG_URL_DETAIL;
		}

		public IMG_URL_DETAIL getIMG_URL_DETAIL() {
			return this.IMG_URL_DETAIL;
		}

		public void setIMG_URL_1(String IMG_URL_1) {
			this.IMG_URL_1 = IMG_URL_1;
		}

		public String getIMG_URL_1() {
			return this.IMG_URL_1;
		}

		public void setIMG_URL_2(String IMG_URL_2) {
			this.IMG_URL_2 = IMG_URL_2;
		}

		public String getIMG_URL_2() {
			return this.IMG_URL_2;
		}

		public void setIMG_URL_3(String IMG_URL_3) {
			this.IMG_URL_3 = IMG_URL_3;
		}

		public String getIMG_URL_3() {
			return this.IMG_URL_3;
		}

		public void setIMG_URL_4(String IMG_URL_4) {
			this.IMG_URL_4 = IMG_URL_4;
		}

		public String getIMG_URL_4() {
			return this.IMG_URL_4;
		}

		public void setDETAIL(String DETAIL) {
			this.DETAIL = DETAIL;
		}

		public String getDETAIL() {
			return this.DETAIL;
		}

		public void setIMG_URL_5(String IMG_URL_5) {
			this.IMG_URL_5 = IMG_URL_5;
		}

		public String getIMG_URL_5() {
			return this.IMG_URL_5;
		}

		public void setIMG_URL_6(String IMG_URL_6) {
			this.IMG_URL_6 = IMG_URL_6;
		}

		public String getIMG_URL_6() {
			return this.IMG_URL_6;
		}

		public void setRN(String RN) {
			this.RN = RN;
		}

		public String getRN() {
			return this.RN;
		}

		public void setDESCRIBE(String DESCRIBE) {
			this.DESCRIBE = DESCRIBE;
		}

		public String getDESCRIBE() {
			return this.DESCRIBE;
		}

		public void setPRICE(String PRICE) {
			this.PRICE = PRICE;
		}

		public String getPRICE() {
			return this.PRICE;
		}

	}

	/**
	 * IMG_URL_DETAIL is also a non-static inner class of Result and needs an enclosing Result
	 * instance to be created. REC's IMG_URL_DETAIL field refers to it.
	 */
	public class IMG_URL_DETAIL {
		private String IMG_URL_1;
		private String IMG_URL_2;
		private String IMG_URL_3;
		private String IMG_URL_4;
		private String IMG_URL_5;
		private String IMG_URL_6;

		public void setIMG_URL_1(String IMG_URL_1) {
			this.IMG_URL_1 = IMG_URL_1;
		}

		public String getIMG_URL_1() {
			return this.IMG_URL_1;
		}

		public void setIMG_URL_2(String IMG_URL_2) {
			this.IMG_URL_2 = IMG_URL_2;
		}

		public String getIMG_URL_2() {
			return this.IMG_URL_2;
		}

		public void setIMG_URL_3(String IMG_URL_3) {
			this.IMG_URL_3 = IMG_URL_3;
		}

		public String getIMG_URL_3() {
			return this.IMG_URL_3;
		}

		public void setIMG_URL_4(String IMG_URL_4) {
			this.IMG_URL_4 = IMG_URL_4;
		}

		public String getIMG_URL_4() {
			return this.IMG_URL_4;
		}

		public void setIMG_URL_5(String IMG_URL_5) {
			this.IMG_URL_5 = IMG_URL_5;
		}

		public String getIMG_URL_5() {
			return this.IMG_URL_5;
		}

		/**
		 * Each of the six setters stores its argument as given, null included, and each getter
		 * returns it unchanged.
		 */
		public void setIMG_URL_6(String IMG_URL_6) {
			this.IMG_URL_6 = IMG_URL_6;
		}

		public String getIMG_URL_6() {
			return this.IMG_URL_6;
		}

	}

}
