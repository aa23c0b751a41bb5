/*
 * Holds the data gathered across the registration and settlement screens in one shared object.
 * Receiver details, phone number, terminal serial and fee rates live in instance fields of the
 * instance held in bs, while bank account details, the four bitmaps and their files live in static
 * fields. isVoid checks those static fields for completeness, and getMap turns them, together with
 * the current token, into a key-sorted parameter map whose image entries need all four files set.
 */
package com.allaria.mpos.ui.activity;

import android.graphics.Bitmap;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.RateEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessStore implements Serializable {
	private String TRM_SN;
	private Map<String, String> signResult;
	private ArrayList<String> listSN;
	/**
	 * Shared instance returned by getCurrentInstance; clear() swaps in a fresh one, so references
	 * taken earlier keep the old data.
	 */
	public static BusinessStore bs = new BusinessStore();
	public String RCV_OPER = ""; // 收货人
	public String RCV_MOBILE = ""; // 收货人联系方式
	public String RCV_POST = ""; // 收货人邮编
	public String RCV_ADDR = ""; // 收货人地址
	public String MBL_NO = ""; // 注册手机号码

	private String money = "";
	private String state = "";

	/**
	 * Keyed by fee name in insertion order; adding a rate whose name is already present replaces
	 * its values but keeps its original position.
	 */
	private LinkedHashMap<String, AllRate> alrate = new LinkedHashMap<String, AllRate>();

	public static BusinessStore getCurrentInstance() {
		return bs;
	}

	/**
	 * Resets only instance state by assigning a new bs; the static bank, bitmap and file fields
	 * below keep their values.
	 */
	public void clear() {
		bs = new BusinessStore();
	}

	public String getMBL_NO() {
		return MBL_NO;
	}

	public void setMBL_NO(String mBL_NO) {
		MBL_NO = mBL_NO;
	}

	public RateEntity ratefl = new RateEntity();
	public RateEntity rateno = new RateEntity();
	public String getTRM_SN() {
		return TRM_SN;
	}

	public void setTRM_SN(String tRM_SN) {
		TRM_SN = tRM_SN;
	}

	public static class AllRate implements Serializable {
		private String FEE_NM;
		private String FEE_RAT;
		private String MAX_FEE_AMT;

		public AllRate(String fEE_NM, String fEE_RAT, String mAX_FEE_AMT) {
			super();
			FEE_NM = fEE_NM;
			FEE_RAT = fEE_RAT;
			MAX_FEE_AMT = mAX_FEE_AMT;
		}

		public AllRate() {
		}

		public String getFEE_NM() {
			return FEE_NM;
		}

		public void setFEE_NM(String fEE_NM) {
			FEE_NM = fEE_NM;
		}

		public String getFEE_RAT() {
			return FEE_RAT;
		}

		public void setFEE_RAT(String fEE_RAT) {
			FEE_RAT = fEE_RAT;
		}

		public String getMAX_FEE_AMT() {
			return MAX_FEE_AMT;
		}

		public void setMAX_FEE_AMT(String mAX_FEE_AMT) {
			MAX_FEE_AMT = mAX_FEE_AMT;
		}

	}

	public Map<String, String> getresult() {
		return signResult;
	}

	public void setresult(Map<String, String> signresult) {
		this.signResult = signresult;
	}

	public void addRate(String FEE_NM, String FEE_RAT, String MAX_FEE_AMT) {
		alrate.put(FEE_NM, new AllRate(FEE_NM, FEE_RAT, MAX_FEE_AMT));
	}

	public ArrayList<String> getListSN() {
		return listSN;
	}

	public void setListSN(ArrayList<String> listSN) {
		this.listSN = listSN;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setstate(String state) {
		this.state = state;
	}

	public void setRCV_OPER(String rCV_OPER) {
		RCV_OPER = rCV_OPER;
	}

	public void setRCV_MOBILE(String rCV_MOBILE) {
		RCV_MOBILE = rCV_MOBILE;
	}

	public void setRCV_POST(String rCV_POST) {
		RCV_POST = rCV_POST;
	}

	public void setRCV_ADDR(String rCV_ADDR) {
		RCV_ADDR = rCV_ADDR;
	}

	public String getRCV_OPER() {
		return RCV_OPER;
	}

	public String getRCV_MOBILE() {
		return RCV_MOBILE;
	}

	public String getRCV_POST() {
		return RCV_POST;
	}

	public String getRCV_ADDR() {
		return RCV_ADDR;
	}

	public String getMoney() {
		return money;
	}

	public String getstate() {
		return state;
	}

	public LinkedHashMap<String, AllRate> getRate() {
		return alrate;
	}

	/**
	 * Static, so these values are shared by every instance and survive clear().
	 */
	public static String provide = "";
	public static String city = "";
	public static String providenumber = "";
	public static String citynumber = "";
	public static String bankname = "";
	public static String banknumber = "";
	public static String cardnumber = "";
	/**
	 * isVoid treats only -1 as unset, so the default 0 passes its check.
	 */
	public static int accountsign = 0;
	public static String accountname = "";
	public static String branchname = "";
	public static String branchnumber = "";
	public static Bitmap bitmap1 = null;
	public static Bitmap bitmap2 = null;
	public static Bitmap bitmap3 = null;
	public static Bitmap bitmap4 = null;
	public static File fi1 = null;
	public static File fi2 = null;
	public static File fi3 = null;
	public static File fi4 = null;
	public static int cameranub = -1;

	// 空串表示信息完整，否则返回提示信息
	public String isVoid() {
		String str = "信息不全，请完善信息";
		// Checks only these static fields; the province, city, bank and branch numbers and the
		// four files are not checked, so "" can come back while they are empty.
		if (!"".equals(provide) && !"".equals(city) && !"".equals(bankname) && !"".equals(cardnumber)
				&& accountsign != -1 && !"".equals(accountname) && !"".equals(branchname)
				&& bitmap1 != null && bitmap2 != null && bitmap3 != null
				&& bitmap4 != null) {
			return "";
		} else {
			return str;
		}

	}

	public String toString() {
		// Joins the static fields with "//"; a null bitmap appears as "null" and a set one by its
		// default toString.
		return provide + "//" + city + "//" + bankname + "//" + cardnumber
				+ "//" + accountsign + "//" + accountname + "//" + branchname
				+ "//" + bitmap1 + "//" + bitmap2 + "//" + bitmap3 + "//"
				+ bitmap4 + "//" + providenumber + "//" + citynumber + "//"
				+ banknumber + "//" + branchnumber;
	}

	public File[] getfile() {
		// Order is fixed as fi1, fi2, fi3, fi4, and entries may be null.
		File[] fileall = new File[] { fi1, fi2, fi3, fi4 };
		return fileall;

	}

	public Map getMap() {
		// TreeMap keeps parameters sorted by key, so BCD_ABOVE_IMG comes before TOKEN_ID when
		// iterated.
		Map<String, String> mp = new TreeMap<String, String>();
		mp.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// Parsed as accountsign + "".trim(), so an accountsign of 1 gives "1" and the trim applies
		// only to the empty literal.
		mp.put("STL_SIGN", accountsign + "".trim());
		mp.put("WC_LBNK_NO", branchnumber.trim());
		mp.put("OPN_BNK_DESC", branchname.trim());
		mp.put("BNK_ACNM", accountname.trim());
		mp.put("STL_OAC", cardnumber.trim());
		// All four files must be set, since getName() is called on each; settlement card images
		// come from fi3 and fi4, legal-person images from fi1 and fi2.
		mp.put("BCD_ABOVE_IMG", fi3.getName().trim()); // 结算卡上
		mp.put("BCD_BELOW_IMG", fi4.getName().trim()); // 结算卡下
		mp.put("CRP_ABOVE_IMG", fi1.getName().trim()); // 法人上
		mp.put("CRP_BELOW_IMG", fi2.getName().trim()); // 法人下
		return mp;
	}

	/**
	 * 验证卡Bin码
	 */
	public Boolean isPOSCARD(String str) {

		// Accepts exactly six digits, so "622848" matches while "62284" and "6228481" do not.
		Pattern pattern = Pattern.compile("^[0-9]{6}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();

	}

	/**
	 * 验证手机号的正则表达式
	 */
	public Boolean isPH_NB(String str) {
		// Eleven digits starting with 13, 14, 15, 17, 18 or 19. For example, "13" followed by nine
		// digits matches.
		Pattern pattern = Pattern.compile("^(13[0-9]{9}|(14[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})|(18[0-9]{9})|(19[0-9]{9}))$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();

	}

	public void releaseCache() {
	}

}
