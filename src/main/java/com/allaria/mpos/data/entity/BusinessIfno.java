/*
 * Models one merchant's registration and verification record as plain string fields with paired
 * getters and setters, plus a map of local image files keyed by string. A single shared instance
 * lives in a static field: getCurrentAuthInfo hands it out and clear swaps in a fresh one.
 * Persistence is separate. updateCurrentAuthInfo serializes a given record to JSON in the app's
 * shared preferences, and clearInfo deletes that entry. Both build the storage key from "shopInfo"
 * plus the current login user name, so each user gets their own stored record. Neither method
 * reads from or writes to the in-memory shared instance.
 */
package com.allaria.mpos.data.entity;

import com.allaria.mpos.base.Database;
import com.allaria.mpos.http.impl.EntityParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BusinessIfno
{

	/**
	 * The values of these seven constants spell the names of the seven image fields below, for
	 * example LIC_IMG is "BUS_LIC_IMG" and HAND_IMG is "HAND_ID_IMG".
	 */
	public static final String BCD_ABOVE = "BCD_ABOVE_IMG";
	public static final String BCD_BELOW = "BCD_BELOW_IMG";
	public static final String LIC_IMG = "BUS_LIC_IMG";
	public static final String CRE_Positive = "CRP_ABOVE_IMG";
	public static final String CRE_Negative = "CRP_BELOW_IMG";
	public static final String HAND_IMG = "HAND_ID_IMG";
	public static final String LEA_IMG = "LEA_CONT_IMG";

	/**
	 * Prefix of the shared-preferences key; the login user name is appended to it, so each user's
	 * record is stored under its own key.
	 */
	private static final String SHARE_KEY = "shopInfo";
	/**
	 * Recomputed at the start of both updateCurrentAuthInfo and clearInfo, so it only reflects the
	 * user who was logged in at the most recent of those calls.
	 */
	private static String SHARE_KEY_NAME = "";

	private String	 MBL_NO;//手机号码
	private String	 MSG_COD;//短信验证码
	private String	 PASS;//密码
	
	private String 	MERC_CNM;                   //商户中文名称
	private String 	MERC_PROV;                  //商户所在省
	private String 	MERC_CITY;                  //商户所在 市
	private String 	BUS_ADDR;                   //商户经营地址
	private String 	TRM_SN;						//终端号
	private String 	MGT_SCP;                    //经营范围
	private String 	USR_OPR_EMAIL;              //商户邮箱
	private String 	REG_ID;                      //统一社会信用代码
	private String 	BUS_LIC_IMG;                //商户执照图片
	private String 	STL_SIGN;                   //商户类型
	/**
	 * No setter in this class enforces the digit counts or non-empty rules noted on these fields;
	 * each stores whatever it is given, including null.
	 */
	private String 	LBNK_NO;                   //联行号：12位数字 不可为空
	private String 	LBNK_NM;                    //银行名称：不可为空
	private String 	BNK_ACNM;                   //银行账户名：不可为空
	private String 	STL_OAC;                    //结算账户：16~19位数字，不可为空
	private String	 RATE_STYPLE;//费率模式
	private String 	CRP_NM;                     //法定代表人姓名
	private String 	CRP_ID_NO;                  //证件号码
	private String 	MERC_CHK_EMAIL;//商户业务邮箱
	private String 	CRP_ABOVE_IMG;  //商户法人身份证》 正面
	private String 	CRP_BELOW_IMG;  //商户法人身份证》 反面
	private String  MERC_PROV_NAME;  //商户所在省市名称
	private String  MERC_CITY_NAME;
	private String  BANK_OPEN_NAME;    //开户行省市名称
	private String  BANK_PROV_NAME;	
	private String  BANK_CITY_NAME;
	private String  BANK_OPEN_CODE;      //开户行省市代码
	private String  BANK_PROV_CODE;
	private String  BANK_CITY_CODE;

	private String BCD_ABOVE_IMG;//开户行身份证正面
	private String BCD_BELOW_IMG;
	private String JRN_NO;                  //流水号
	
	/**
	 * These status strings are stored exactly as set; nothing in this class reads or interprets
	 * their values.
	 */
	private String CRP_ABOVE_IMG_verify;  //商户法人身份证》 正面  审核状态
	private String CRP_BELOW_IMG_verify;  //商户法人身份证》 反面  审核状态
	private String BUS_LIC_IMG_verify; //商户执照审核状态
	private String BCD_ABOVE_IMG_verify;//开户行身份证正面 审核状态
	private String BCD_BELOW_IMG_verify;//开户行身份证反面		审核状态
	
	private String AGT_MERC_ID;//一级代理商编号
	private String AGT_REC_CD;//推介/二级代理商
	private String AGT_MERC_NM;//代理商名称
	//商家实景照片
	private String HAND_ID_IMG;
	//租房合同照片
	private String LEA_CONT_IMG;
	//商家实景照片审核状态
	private String HAND_ID_IMG_verify;
	//租房合同照片审核状态
	private String LEA_CONT_IMG_verify;
	
	private String snnum;
	//返回界面显示图片   正面图   反面图   营业执照图
	private Map<String, File> crp_map=new HashMap<>();
	/**
	 * Returns the shared in-memory instance, not one loaded from preferences; every caller gets
	 * the same object until clear replaces it.
	 */
	public static BusinessIfno getCurrentAuthInfo()
	{

		return bi;
	}
	public String getSnnum() {
		return snnum;
	}
	public void setSnnum(String snnum) {
		this.snnum = snnum;
	}
	/**
	 * Only the static shared instance is replaced. The receiver keeps its own field values, and
	 * references taken earlier from getCurrentAuthInfo still point to the old object.
	 */
	public void clear()
	{
		bi = new BusinessIfno();
	}

	public static void updateCurrentAuthInfo(BusinessIfno auth)
	{
        // The key is rebuilt on every call so the record is filed under whichever user is logged
        // in now.
        SHARE_KEY_NAME = SHARE_KEY + Database.getLoginUserName();
		// With null nothing is written, so any previously stored JSON for this user stays in
		// place.
		if (auth != null)
		{
			EntityParser<BusinessIfno> p = new EntityParser<>();
			// commit writes synchronously and its boolean result is ignored; the shared in-memory
			// instance is left unchanged, so callers must update it separately if needed.
			Database.getSharedPreferences().edit().putString(SHARE_KEY_NAME, p.toJson(auth)).commit();
		}
	}
	/*
	 * 清除本地保存的当前用户商户信息
	 */
	public   void clearInfo(){
        SHARE_KEY_NAME = SHARE_KEY + Database.getLoginUserName();
		// The "" default means a missing key looks the same as an empty stored value.
		String jsonStr = Database.getSharedPreferences().getString(SHARE_KEY_NAME, "");
		// The remove is skipped when nothing (or an empty string) is stored, so a second clearInfo
		// in a row performs no write.
		if (jsonStr.length() > 0){
			Database.getSharedPreferences().edit().remove(SHARE_KEY_NAME).commit();
		}
	}
	/**
	 * 当前商户信息
	 */
	private static BusinessIfno bi = new BusinessIfno();

	/**
	 * All accessors from here on simply store or return the field, with no checks or conversion.
	 */
	public void setMBL_NO(String mBL_NO) {
		MBL_NO = mBL_NO;
	}
	public void setMSG_COD(String mSG_COD) {
		MSG_COD = mSG_COD;
	}
	public void setPASS(String pASS) {
		PASS = pASS;
	}
	public String getMBL_NO() {
		return MBL_NO;
	}
	public String getMSG_COD() {
		return MSG_COD;
	}
	public String getPASS() {
		return PASS;
	}
	public String getRATE_STYPLE() {
		return RATE_STYPLE;
	}
	public void setRATE_STYPLE(String rATE_STYPLE) {
		RATE_STYPLE = rATE_STYPLE;
	}
	public String getCRP_NM() {
		return CRP_NM;
	}
	public void setCRP_NM(String cRP_NM) {
		CRP_NM = cRP_NM;
	}
	public String getCRP_ID_NO() {
		return CRP_ID_NO;
	}
	public void setCRP_ID_NO(String cRP_ID_NO) {
		CRP_ID_NO = cRP_ID_NO;
	}
	
	public String getMERC_CHK_EMAIL() {
		return MERC_CHK_EMAIL;
	}
	public void setMERC_CHK_EMAIL(String mERC_CHK_EMAIL) {
		MERC_CHK_EMAIL = mERC_CHK_EMAIL;
	}
	public String getCRP_ABOVE_IMG() {
		return CRP_ABOVE_IMG;
	}
	public void setCRP_ABOVE_IMG(String cRP_ABOVE_IMG) {
		CRP_ABOVE_IMG = cRP_ABOVE_IMG;
	}
	public String getCRP_BELOW_IMG() {
		return CRP_BELOW_IMG;
	}
	public void setCRP_BELOW_IMG(String cRP_BELOW_IMG) {
		CRP_BELOW_IMG = cRP_BELOW_IMG;
	}
	public void setMERC_CNM(String mERC_CNM) {
		MERC_CNM = mERC_CNM;
	}
	public String getMERC_CNM() {
		return MERC_CNM;
	}
	public String getMERC_PROV() {
		return MERC_PROV;
	}
	public void setMERC_PROV(String mERC_PROV) {
		MERC_PROV = mERC_PROV;
	}
	public String getMERC_CITY() {
		return MERC_CITY;
	}
	public void setMERC_CITY(String mERC_CITY) {
		MERC_CITY = mERC_CITY;
	}
	public String getBUS_ADDR() {
		return BUS_ADDR;
	}

	
	public String getTRM_SN() {
		return TRM_SN;
	}
	public void setTRM_SN(String tRM_SN) {
		TRM_SN = tRM_SN;
	}
	public void setBUS_ADDR(String bUS_ADDR) {
		BUS_ADDR = bUS_ADDR;
	}
	public String getMGT_SCP() {
		return MGT_SCP;
	}
	public void setMGT_SCP(String mGT_SCP) {
		MGT_SCP = mGT_SCP;
	}
	public String getUSR_OPR_EMAIL() {
		return USR_OPR_EMAIL;
	}
	public void setUSR_OPR_EMAIL(String uSR_OPR_EMAIL) {
		USR_OPR_EMAIL = uSR_OPR_EMAIL;
	}

	public String getREG_ID() {
		return REG_ID;
	}
	public void setREG_ID(String rEG_ID) {
		REG_ID = rEG_ID;
	}
	public String getBUS_LIC_IMG() {
		return BUS_LIC_IMG;
	}
	public void setBUS_LIC_IMG(String bUS_LIC_IMG) {
		BUS_LIC_IMG = bUS_LIC_IMG;
	}
	public String getSTL_SIGN() {
		return STL_SIGN;
	}
	public void setSTL_SIGN(String sTL_SIGN) {
		STL_SIGN = sTL_SIGN;
	}
	public String getLBNK_NO() {
		return LBNK_NO;
	}
	public void setLBNK_NO(String lBNK_NO) {
		LBNK_NO = lBNK_NO;
	}
	public String getLBNK_NM() {
		return LBNK_NM;
	}
	public void setLBNK_NM(String lBNK_NM) {
		LBNK_NM = lBNK_NM;
	}
	public String getBNK_ACNM() {
		return BNK_ACNM;
	}
	public void setBNK_ACNM(String bNK_ACNM) {
		BNK_ACNM = bNK_ACNM;
	}
	public String getSTL_OAC() {
		return STL_OAC;
	}
	public void setSTL_OAC(String sTL_OAC) {
		STL_OAC = sTL_OAC;
	}
	/**
	 * Returns the live map rather than a copy, so entries a caller adds or removes change this
	 * record.
	 */
	public Map<String, File> getCrp_map() {
		return crp_map;
	}
	/**
	 * Replaces the map object itself; the two-argument overload then writes into the map passed
	 * here.
	 */
	public void setCrp_map(Map<String, File> crp_map) {
		this.crp_map = crp_map;
	}
	
	public void setCrp_map(String key, File file) {
		// Null files and null or empty keys are silently ignored rather than stored.
		if (file==null || key==null || key.equals("")) {
			return;
		}
		// A repeated key overwrites: setCrp_map(LIC_IMG, a) followed by setCrp_map(LIC_IMG, b)
		// leaves only b under "BUS_LIC_IMG".
		crp_map.put(key, file);
	}
	public String getMERC_PROV_NAME() {
		return MERC_PROV_NAME;
	}
	public void setMERC_PROV_NAME(String mERC_PROV_NAME) {
		MERC_PROV_NAME = mERC_PROV_NAME;
	}
	public String getMERC_CITY_NAME() {
		return MERC_CITY_NAME;
	}
	public void setMERC_CITY_NAME(String mERC_CITY_NAME) {
		MERC_CITY_NAME = mERC_CITY_NAME;
	}
	public String getBANK_OPEN_NAME() {
		return BANK_OPEN_NAME;
	}
	public void setBANK_OPEN_NAME(String bANK_OPEN_NAME) {
		BANK_OPEN_NAME = bANK_OPEN_NAME;
	}
	public String getBANK_OPEN_CODE() {
		return BANK_OPEN_CODE;
	}
	public void setBANK_OPEN_CODE(String bANK_OPEN_CODE) {
		BANK_OPEN_CODE = bANK_OPEN_CODE;
	}
	public String getBANK_PROV_CODE() {
		return BANK_PROV_CODE;
	}
	public void setBANK_PROV_CODE(String bANK_PROV_CODE) {
		BANK_PROV_CODE = bANK_PROV_CODE;
	}
	public String getBANK_CITY_CODE() {
		return BANK_CITY_CODE;
	}
	public void setBANK_CITY_CODE(String bANK_CITY_CODE) {
		BANK_CITY_CODE = bANK_CITY_CODE;
	}
	public String getBANK_PROV_NAME() {
		return BANK_PROV_NAME;
	}
	public void setBANK_PROV_NAME(String bANK_PROV_NAME) {
		BANK_PROV_NAME = bANK_PROV_NAME;
	}
	public String getBANK_CITY_NAME() {
		return BANK_CITY_NAME;
	}
	public void setBANK_CITY_NAME(String bANK_CITY_NAME) {
		BANK_CITY_NAME = bANK_CITY_NAME;
	}
	public String getBCD_ABOVE_IMG() {
		return BCD_ABOVE_IMG;
	}
	public void setBCD_ABOVE_IMG(String bCD_ABOVE_IMG) {
		BCD_ABOVE_IMG = bCD_ABOVE_IMG;
	}
	public String getBCD_BELOW_IMG() {
		return BCD_BELOW_IMG;
	}
	public void setBCD_BELOW_IMG(String bCD_BELOW_IMG) {
		BCD_BELOW_IMG = bCD_BELOW_IMG;
	}
	public String getJRN_NO() {
		return JRN_NO;
	}
	public void setJRN_NO(String jRN_NO) {
		JRN_NO = jRN_NO;
	}
	
	
	
	public String getCRP_ABOVE_IMG_verify() {
		return CRP_ABOVE_IMG_verify;
	}
	public void setCRP_ABOVE_IMG_verify(String cRP_ABOVE_IMG_verify) {
		CRP_ABOVE_IMG_verify = cRP_ABOVE_IMG_verify;
	}
	public String getCRP_BELOW_IMG_verify() {
		return CRP_BELOW_IMG_verify;
	}
	public void setCRP_BELOW_IMG_verify(String cRP_BELOW_IMG_verify) {
		CRP_BELOW_IMG_verify = cRP_BELOW_IMG_verify;
	}
	public String getBUS_LIC_IMG_verify() {
		return BUS_LIC_IMG_verify;
	}
	public void setBUS_LIC_IMG_verify(String bUS_LIC_IMG_verify) {
		BUS_LIC_IMG_verify = bUS_LIC_IMG_verify;
	}
	public String getBCD_ABOVE_IMG_verify() {
		return BCD_ABOVE_IMG_verify;
	}
	public void setBCD_ABOVE_IMG_verify(String bCD_ABOVE_IMG_verify) {
		BCD_ABOVE_IMG_verify = bCD_ABOVE_IMG_verify;
	}
	public String getBCD_BELOW_IMG_verify() {
		return BCD_BELOW_IMG_verify;
	}
	public void setBCD_BELOW_IMG_verify(String bCD_BELOW_IMG_verify) {
		BCD_BELOW_IMG_verify = bCD_BELOW_IMG_verify;
	}
	public String getAGT_MERC_ID() {
		return AGT_MERC_ID;
	}
	public void setAGT_MERC_ID(String aGT_MERC_ID) {
		AGT_MERC_ID = aGT_MERC_ID;
	}
	public String getAGT_REC_CD() {
		return AGT_REC_CD;
	}
	public void setAGT_REC_CD(String aGT_REC_CD) {
		AGT_REC_CD = aGT_REC_CD;
	}
	public String getAGT_MERC_NM() {
		return AGT_MERC_NM;
	}
	public void setAGT_MERC_NM(String aGT_MERC_NM) {
		AGT_MERC_NM = aGT_MERC_NM;
	}
	public String getHAND_ID_IMG() {
		return HAND_ID_IMG;
	}
	public void setHAND_ID_IMG(String hAND_ID_IMG) {
		HAND_ID_IMG = hAND_ID_IMG;
	}
	public String getLEA_CONT_IMG() {
		return LEA_CONT_IMG;
	}
	public void setLEA_CONT_IMG(String lEA_CONT_IMG) {
		LEA_CONT_IMG = lEA_CONT_IMG;
	}
	public String getHAND_ID_IMG_verify() {
		return HAND_ID_IMG_verify;
	}
	public void setHAND_ID_IMG_verify(String hAND_ID_IMG_verify) {
		HAND_ID_IMG_verify = hAND_ID_IMG_verify;
	}
	public String getLEA_CONT_IMG_verify() {
		return LEA_CONT_IMG_verify;
	}
	public void setLEA_CONT_IMG_verify(String lEA_CONT_IMG_verify) {
		LEA_CONT_IMG_verify = lEA_CONT_IMG_verify;
	}
	
	
}
