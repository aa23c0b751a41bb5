/*
 * Holds one merchant's account-opening form as flat string fields, plus a map from image keys to
 * picked files, and keeps one shared draft in the static currentInfo. Screens read and fill that
 * draft through getCurrentAuthInfo and the setters. updateCurrentAuthInfo writes a given instance
 * as JSON into the session preferences, and clearInfo deletes that entry. Both build the
 * preference key from the current account before touching storage, so each account has its own
 * saved draft. Nothing here reads the saved JSON back into currentInfo.
 */
package com.pritetec.mpos.data.entity;

import com.pritetec.mpos.api.json.JsonHelper;
import com.bratelio.merchantandroidclient.session.SessionStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 开户信息
 */
public class BusinessIfno {

    /**
     * Key strings for the captured document images; each value equals the name of the matching
     * image field below, such as CRP_ABOVE_IMG, even where the constant's own name differs from
     * it.
     */
    public final static String CRE_Positive = "CRP_ABOVE_IMG";// 法人身份证正
    public final static String CRE_Negative = "CRP_BELOW_IMG";// 法人身份证反
    public final static String BCD_ABOVE = "BCD_ABOVE_IMG";// 银行卡正
    public final static String BCD_BELOW = "BCD_BELOW_IMG";// 银行卡反
    public final static String LIC_IMG = "BUS_LIC_IMG";// 营业执照
    public final static String HAND_IMG = "HAND_ID_IMG";// 法人身份证手持
    public final static String LEA_IMG = "LEA_CONT_IMG";// 租赁合同


    /**
     * Fixed prefix of the preference key; the current account key is appended to it.
     */
    private final static String SHARE_KEY = "shopInfo";
    /**
     * Last computed per-account key, shared by all instances; it starts empty and is rebuilt at
     * the start of updateCurrentAuthInfo and clearInfo, so it matches the account active at that
     * call. Example: with account key 42 the entry is stored under shopInfo42.
     */
    private static String SHARE_KEY_NAME = "";// 账户私有

    /**
     * Picked image files by key; the two-argument setter only adds non-null files under non-empty
     * keys, and a repeated key replaces the earlier file.
     */
    private Map<String, File> crp_map = new HashMap<String, File>();

    /**
     * Shared draft for the whole process, created eagerly and only ever replaced by another new
     * instance, so getCurrentAuthInfo never returns null.
     */
    private static BusinessIfno currentInfo = new BusinessIfno();// 当前开户信息

    /**
     * Returns the shared draft itself, not a copy, so setter calls on the result change what every
     * other caller sees.
     */
    public static BusinessIfno getCurrentAuthInfo() {
        return currentInfo;
    }

    /**
     * Although an instance method, this swaps the static draft for a fresh empty one, whichever
     * instance it is called on; references fetched earlier keep pointing at the old object and its
     * data. Saved preferences are left alone; clearInfo handles those.
     */
    public void clear() {
        currentInfo = new BusinessIfno();
    }

    public static void updateCurrentAuthInfo(BusinessIfno info) {
        // The key is rebuilt before the null check, so even a null call switches SHARE_KEY_NAME to
        // the current account.
        SHARE_KEY_NAME = SHARE_KEY + SessionStore.getAccountKey();
        // A null info writes nothing and leaves any earlier saved draft in place.
        if (info != null) {
            // Serializes the passed instance, which need not be currentInfo, and commits the edit;
            // currentInfo itself is not changed here.
            SessionStore.getPreferences().edit().putString(SHARE_KEY_NAME, new JsonHelper<BusinessIfno>().toJson(info)).commit();
        }
    }

    /**
     * Deletes only the saved JSON for the current account; the fields of this object and of
     * currentInfo stay as they are.
     */
    public void clearInfo() {
        SHARE_KEY_NAME = SHARE_KEY + SessionStore.getAccountKey();
        // Removal runs only when a non-empty value is stored, so an absent entry causes no write.
        if (SessionStore.getPreferences().getString(SHARE_KEY_NAME, "").length() > 0)
            SessionStore.getPreferences().edit().remove(SHARE_KEY_NAME).commit();
    }


    /**
     * 手机号码
     */
    private String MBL_NO;

    private String JRN_NO;

    /**
     * 短信验证码
     */
    private String MSG_COD;
    /**
     * 密码
     */
    private String PASS;

    /**
     * 商户费率类型
     */
    private String RATE_STYPLE;

    /**
     * 法人姓名
     */
    private String CRP_NM;
    /**
     * 法人身份证
     */
    private String CRP_ID_NO;
    /**
     * 营业执照对应法人邮箱
     */
    private String MERC_CHK_EMAIL;
    /**
     * 法人身份证正面(正常)
     */
    private String CRP_ABOVE_IMG;
    /**
     * 法人身份证反面(正常)
     */
    private String CRP_BELOW_IMG;
    /**
     * 法人身份证正面(质量监测)
     */
    private String CRP_ABOVE_IMG_verify;
    /**
     * 法人身份证反面(质量监测)
     */
    private String CRP_BELOW_IMG_verify;
    /**
     * 商户名
     */
    private String MERC_CNM;
    /**
     * 商户所属的省
     */
    private String MERC_PROV;
    /**
     * 商户所属的市
     */
    private String MERC_CITY;
    /**
     * 商户所属的省（名）
     */
    private String MERC_PROV_NAME;
    /**
     * 商户所属的市（名）
     */
    private String MERC_CITY_NAME;
    /**
     * 经营地址
     */
    private String BUS_ADDR;
    /**
     * 经营范围
     */
    private String MGT_SCP;
    /**
     * 操作员邮箱
     */
    private String USR_OPR_EMAIL;
    /**
     * 统一社会信用代码,即以前的营业执照注册号
     */
    private String REG_ID;
    /**
     * 营业执照(质量监测)
     */
    private String BUS_LIC_IMG_verify;
    /**
     * 营业执照
     */
    private String BUS_LIC_IMG;
    /**
     * 结算标志
     */
    private String STL_SIGN;
    /**
     * 开户联行号
     */
    private String LBNK_NO;
    /**
     * 开户行名称
     */
    private String LBNK_NM;
    /**
     * 开户名
     */
    private String BNK_ACNM;
    /**
     * 结算账号
     */
    private String STL_OAC;
    /**
     * 开户行名称
     */
    private String BANK_OPEN_NAME;
    /**
     * 开户行号
     */
    private String BANK_OPEN_CODE;
    /**
     * 开户行省
     */
    private String BANK_PROV_CODE;
    /**
     * 开户行市
     */
    private String BANK_CITY_CODE;
    /**
     * 开户行省(名)
     */
    private String BANK_PROV_NAME;
    /**
     * 开户行市(名)
     */
    private String BANK_CITY_NAME;
    /**
     * 银行卡正面
     */
    private String BCD_ABOVE_IMG;
    /**
     * 银行卡反面
     */
    private String BCD_BELOW_IMG;
    /**
     * 银行卡正面(质量监测)
     */
    private String BCD_ABOVE_IMG_verify;
    /**
     * 银行卡反面(质量监测)
     */
    private String BCD_BELOW_IMG_verify;
    /**
     * 代理商商户号
     */
    private String AGT_MERC_ID;
    /**
     * 代理商推荐码
     */
    private String AGT_REC_CD;
    /**
     * 代理商名称
     */
    private String AGT_MERC_NM;
    /**
     * 法人身份证手持
     */
    private String HAND_ID_IMG;
    /**
     * 租赁合同
     */
    private String LEA_CONT_IMG;
    /**
     * 法人身份证手持 (质量检测)
     */
    private String HAND_ID_IMG_verify;
    /**
     * 租赁合同 (质量检测)
     */
    private String LEA_CONT_IMG_verify;


    /**
     * Plain accessors from here on: no validation, trimming or copying, so null and empty strings
     * pass through unchanged.
     */
    public String getMBL_NO() {
        return MBL_NO;
    }

    public void setMBL_NO(String mBL_NO) {
        this.MBL_NO = mBL_NO;
    }

    public String getMSG_COD() {
        return MSG_COD;
    }

    public void setMSG_COD(String mSG_COD) {
        this.MSG_COD = mSG_COD;
    }

    public String getPASS() {
        return PASS;
    }

    public void setPASS(String pASS) {
        this.PASS = pASS;
    }

    public String getRATE_STYPLE() {
        return RATE_STYPLE;
    }

    public void setRATE_STYPLE(String rATE_STYPLE) {
        this.RATE_STYPLE = rATE_STYPLE;
    }

    public String getCRP_NM() {
        return CRP_NM;
    }

    public void setCRP_NM(String cRP_NM) {
        this.CRP_NM = cRP_NM;
    }

    public String getCRP_ID_NO() {
        return CRP_ID_NO;
    }

    public void setCRP_ID_NO(String cRP_ID_NO) {
        this.CRP_ID_NO = cRP_ID_NO;
    }

    public String getMERC_CHK_EMAIL() {
        return MERC_CHK_EMAIL;
    }

    public void setMERC_CHK_EMAIL(String mERC_CHK_EMAIL) {
        this.MERC_CHK_EMAIL = mERC_CHK_EMAIL;
    }

    /**
     * Image fields hold strings, while the picked files themselves go into crp_map; nothing in
     * this class links a field to its map entry.
     */
    public String getCRP_ABOVE_IMG() {
        return CRP_ABOVE_IMG;
    }

    public void setCRP_ABOVE_IMG(String cRP_ABOVE_IMG) {
        this.CRP_ABOVE_IMG = cRP_ABOVE_IMG;
    }

    public String getCRP_BELOW_IMG() {
        return CRP_BELOW_IMG;
    }

    public void setCRP_BELOW_IMG(String cRP_BELOW_IMG) {
        this.CRP_BELOW_IMG = cRP_BELOW_IMG;
    }

    public String getMERC_CNM() {
        return MERC_CNM;
    }

    public void setMERC_CNM(String mERC_CNM) {
        this.MERC_CNM = mERC_CNM;
    }

    public String getMERC_PROV() {
        return MERC_PROV;
    }

    public void setMERC_PROV(String mERC_PROV) {
        this.MERC_PROV = mERC_PROV;
    }

    public String getMERC_CITY() {
        return MERC_CITY;
    }

    public void setMERC_CITY(String mERC_CITY) {
        this.MERC_CITY = mERC_CITY;
    }

    public String getBUS_ADDR() {
        return BUS_ADDR;
    }

    public void setBUS_ADDR(String bUS_ADDR) {
        this.BUS_ADDR = bUS_ADDR;
    }

    public String getMGT_SCP() {
        return MGT_SCP;
    }

    public void setMGT_SCP(String mGT_SCP) {
        this.MGT_SCP = mGT_SCP;
    }

    public String getUSR_OPR_EMAIL() {
        return USR_OPR_EMAIL;
    }

    public void setUSR_OPR_EMAIL(String uSR_OPR_EMAIL) {
        this.USR_OPR_EMAIL = uSR_OPR_EMAIL;
    }

    public String getREG_ID() {
        return REG_ID;
    }

    public void setREG_ID(String rEG_ID) {
        this.REG_ID = rEG_ID;
    }

    public String getBUS_LIC_IMG() {
        return BUS_LIC_IMG;
    }

    public void setBUS_LIC_IMG(String bUS_LIC_IMG) {
        this.BUS_LIC_IMG = bUS_LIC_IMG;
    }

    public String getSTL_SIGN() {
        return STL_SIGN;
    }

    public void setSTL_SIGN(String sTL_SIGN) {
        this.STL_SIGN = sTL_SIGN;
    }

    /**
     * LBNK_NO and BANK_OPEN_CODE are separate fields, as are LBNK_NM and BANK_OPEN_NAME; setting
     * one of a pair does not update the other.
     */
    public String getLBNK_NO() {
        return LBNK_NO;
    }

    public void setLBNK_NO(String lBNK_NO) {
        this.LBNK_NO = lBNK_NO;
    }

    public String getLBNK_NM() {
        return LBNK_NM;
    }

    public void setLBNK_NM(String lBNK_NM) {
        this.LBNK_NM = lBNK_NM;
    }

    public String getBNK_ACNM() {
        return BNK_ACNM;
    }

    public void setBNK_ACNM(String bNK_ACNM) {
        this.BNK_ACNM = bNK_ACNM;
    }

    public String getSTL_OAC() {
        return STL_OAC;
    }

    public void setSTL_OAC(String sTL_OAC) {
        this.STL_OAC = sTL_OAC;
    }

    /**
     * Returns the live map; puts made through it skip the null and empty checks of the
     * two-argument setter.
     */
    public Map<String, File> getCrp_map() {
        return crp_map;
    }

    /**
     * Replaces the map reference outright; later two-argument calls write into the passed map, so
     * it must be non-null and mutable.
     */
    public void setCrp_map(Map<String, File> crp_map) {
        this.crp_map = crp_map;
    }

    /**
     * Adds one file; a null file, a null key or an empty key is ignored without error.
     */
    public void setCrp_map(String img, File value) {
        if (value != null && img != null && !img.equals(""))
            this.crp_map.put(img, value);
    }

    /**
     * The name fields sit beside the code fields MERC_PROV and MERC_CITY and are not derived from
     * them, so callers must set both to keep them in step.
     */
    public String getMERC_PROV_NAME() {
        return MERC_PROV_NAME;
    }

    public void setMERC_PROV_NAME(String mERC_PROV_NAME) {
        this.MERC_PROV_NAME = mERC_PROV_NAME;
    }

    public String getMERC_CITY_NAME() {
        return MERC_CITY_NAME;
    }

    public void setMERC_CITY_NAME(String mERC_CITY_NAME) {
        this.MERC_CITY_NAME = mERC_CITY_NAME;
    }

    public String getBANK_OPEN_NAME() {
        return BANK_OPEN_NAME;
    }

    public void setBANK_OPEN_NAME(String bANK_OPEN_NAME) {
        this.BANK_OPEN_NAME = bANK_OPEN_NAME;
    }

    public String getBANK_OPEN_CODE() {
        return BANK_OPEN_CODE;
    }

    public void setBANK_OPEN_CODE(String bANK_OPEN_CODE) {
        this.BANK_OPEN_CODE = bANK_OPEN_CODE;
    }

    public String getBANK_PROV_CODE() {
        return BANK_PROV_CODE;
    }

    public void setBANK_PROV_CODE(String bANK_PROV_CODE) {
        this.BANK_PROV_CODE = bANK_PROV_CODE;
    }

    public String getBANK_CITY_CODE() {
        return BANK_CITY_CODE;
    }

    public void setBANK_CITY_CODE(String bANK_CITY_CODE) {
        this.BANK_CITY_CODE = bANK_CITY_CODE;
    }

    public String getBANK_PROV_NAME() {
        return BANK_PROV_NAME;
    }

    public void setBANK_PROV_NAME(String bANK_PROV_NAME) {
        this.BANK_PROV_NAME = bANK_PROV_NAME;
    }

    public String getBANK_CITY_NAME() {
        return BANK_CITY_NAME;
    }

    public void setBANK_CITY_NAME(String bANK_CITY_NAME) {
        this.BANK_CITY_NAME = bANK_CITY_NAME;
    }

    public String getBCD_ABOVE_IMG() {
        return BCD_ABOVE_IMG;
    }

    public void setBCD_ABOVE_IMG(String bCD_ABOVE_IMG) {
        this.BCD_ABOVE_IMG = bCD_ABOVE_IMG;
    }

    public String getBCD_BELOW_IMG() {
        return BCD_BELOW_IMG;
    }

    public void setBCD_BELOW_IMG(String bCD_BELOW_IMG) {
        this.BCD_BELOW_IMG = bCD_BELOW_IMG;
    }

    public String getJRN_NO() {
        return JRN_NO;
    }

    public void setJRN_NO(String jRN_NO) {
        this.JRN_NO = jRN_NO;
    }


    /**
     * The _verify accessors hold the quality-check counterpart of each image field and are set
     * independently of the plain image value.
     */
    public String getCRP_ABOVE_IMG_verify() {
        return CRP_ABOVE_IMG_verify;
    }

    public void setCRP_ABOVE_IMG_verify(String cRP_ABOVE_IMG_verify) {
        this.CRP_ABOVE_IMG_verify = cRP_ABOVE_IMG_verify;
    }

    public String getCRP_BELOW_IMG_verify() {
        return CRP_BELOW_IMG_verify;
    }

    public void setCRP_BELOW_IMG_verify(String cRP_BELOW_IMG_verify) {
        this.CRP_BELOW_IMG_verify = cRP_BELOW_IMG_verify;
    }

    public String getBUS_LIC_IMG_verify() {
        return BUS_LIC_IMG_verify;
    }

    public void setBUS_LIC_IMG_verify(String bUS_LIC_IMG_verify) {
        this.BUS_LIC_IMG_verify = bUS_LIC_IMG_verify;
    }

    public String getBCD_ABOVE_IMG_verify() {
        return BCD_ABOVE_IMG_verify;
    }

    public void setBCD_ABOVE_IMG_verify(String bCD_ABOVE_IMG_verify) {
        this.BCD_ABOVE_IMG_verify = bCD_ABOVE_IMG_verify;
    }

    public String getBCD_BELOW_IMG_verify() {
        return BCD_BELOW_IMG_verify;
    }

    public void setBCD_BELOW_IMG_verify(String bCD_BELOW_IMG_verify) {
        this.BCD_BELOW_IMG_verify = bCD_BELOW_IMG_verify;
    }

    public String getAGT_MERC_ID() {
        return AGT_MERC_ID;
    }

    public void setAGT_MERC_ID(String aGT_MERC_ID) {
        this.AGT_MERC_ID = aGT_MERC_ID;
    }

    public String getAGT_REC_CD() {
        return AGT_REC_CD;
    }

    public void setAGT_REC_CD(String aGT_REC_CD) {
        this.AGT_REC_CD = aGT_REC_CD;
    }

    public String getAGT_MERC_NM() {
        return AGT_MERC_NM;
    }

    public void setAGT_MERC_NM(String aGT_MERC_NM) {
        this.AGT_MERC_NM = aGT_MERC_NM;
    }

    public String getHAND_ID_IMG() {
        return HAND_ID_IMG;
    }

    public void setHAND_ID_IMG(String hAND_ID_IMG) {
        this.HAND_ID_IMG = hAND_ID_IMG;
    }

    public String getLEA_CONT_IMG() {
        return LEA_CONT_IMG;
    }

    public void setLEA_CONT_IMG(String lEA_CONT_IMG) {
        this.LEA_CONT_IMG = lEA_CONT_IMG;
    }

    public String getHAND_ID_IMG_verify() {
        return HAND_ID_IMG_verify;
    }

    public void setHAND_ID_IMG_verify(String hAND_ID_IMG_verify) {
        this.HAND_ID_IMG_verify = hAND_ID_IMG_verify;
    }

    public String getLEA_CONT_IMG_verify() {
        return LEA_CONT_IMG_verify;
    }

    public void setLEA_CONT_IMG_verify(String lEA_CONT_IMG_verify) {
        this.LEA_CONT_IMG_verify = lEA_CONT_IMG_verify;
    }


}
