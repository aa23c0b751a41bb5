/*
 * Holds the logged-in merchant's identity, the server's reply and the feature switches, and saves
 * them across runs as one JSON string in the SessionStore preferences. getCurrentAuthInfo reads
 * the string back and updateCurrentAuthInfo writes it. setFuncList fills the per-feature status
 * fields from a function list. Static fields such as version, MERC_NAME and the IP and location
 * states are shared by every AuthInfo object, so setting one on any object changes what all
 * objects return.
 */
package com.pritetec.mpos.data.entity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritetec.mpos.api.json.JsonException;
import com.pritetec.mpos.api.json.JsonHelper;
import com.bratelio.merchantandroidclient.session.SessionStore;
import com.allaria.mpos.homeface.Notice2;

import java.util.ArrayList;
import java.util.Map;

//身份验证信息
public class AuthInfo {
	private String PHONENUM;//手机号
	private String AGT_REC_CD = "";
	//账户个性化信息
	final static String KEY_AUTHINFO = "KEY_AUTHINFO";
	private String BANKCARD = "";//银行卡
    private String MERC_ABBR = ""; //商户简称
	private String RETURNCODE = "";//返回码
	private String RETURNCON = "";//返回信息
	private String PASS = "";//密码
	private static String version;//版本号
	private static boolean flashpayis = false;
	private static String MERC_NAME = "";//商户名字
	private String TOKEN_ID = "";//tokenid
	private String MERC_ID = "";//商户id
	private String TAG = "";//标签
	private static String ISFIRST;
	private static String IPstate;//ip状态
	private static String locationState;//位置状态
	//功能开关状态，由setFuncList按FUNC_NO填入
	private String stateM151 = "";
	private String state20100201;
	private String state2010090;
	private String stateM142;
	private String stateM116;
	private String stateM119;
	public String state2013010 = "";
	private String stateM146;
	private String stateM155;
	private String stateM158;
	private ArrayList<Map<String,String>> funcList = new ArrayList<Map<String,String>>();
	private ArrayList<Notice2> noticeList;//通知列表
    private static String drivSN = "";

	public final String FILEPATHW = "filepathw";

	/**
	 * 读取已保存的身份信息，没有或解析失败时返回新对象
	 */
	public static AuthInfo getCurrentAuthInfo() {
		SharedPreferences preferences = SessionStore.getPreferences();
		String json = preferences.getString(KEY_AUTHINFO, "");
		// An empty string means nothing has been saved yet, so a default object is returned.
		if (json.length() == 0) {
			return new AuthInfo();
		}
		try {

			return new JsonHelper<AuthInfo>().fromJson(json, AuthInfo.class);

		} catch (JsonException e) {
		}
		// A stored string that fails to parse also gives a default object, so callers never
		// receive null.
		return new AuthInfo();
	}

	/**
	 * 保存身份信息
	 */
	public static void updateCurrentAuthInfo(AuthInfo authInfo) {
		// A null argument is ignored and the previously saved value stays. commit writes
		// synchronously before returning.
		if (authInfo == null)
			return;
		SessionStore.getPreferences().edit()
				.putString(KEY_AUTHINFO, new JsonHelper<AuthInfo>().toJson(authInfo)).commit();
	}




	public void setPHONENUM(String pHONENUM) {
		PHONENUM = pHONENUM;
	}
	
	public String getPHONENUM() {
		return PHONENUM;
	}

	public void setAGT_REC_CD(String aGT_REC_CD) {
		AGT_REC_CD = aGT_REC_CD;
	}

	public String getAGT_REC_CD() {
		return AGT_REC_CD;
	}



	public void setNoticeList(ArrayList<Notice2> noticeList) {
		this.noticeList = noticeList;
	}
	
	public ArrayList<Notice2> getNoticeList() {
		return noticeList;
	}


    public void setMERC_ABBR(String MERC_ABBR){
        this.MERC_ABBR = MERC_ABBR;
    }

    public String getMERC_ABBR(){
        return MERC_ABBR;
    }

	public void setVersion(String newversion){version = newversion;}


	public String getVersion(){return version;}

	public void setFlashPayIs(boolean newflash){flashpayis = newflash;}

	public boolean getFlashPayIs(){return flashpayis;}
	private String FLASH = "";
	public void setFlashIsCheck(String newflashcheck){FLASH = newflashcheck;}
	public String getFlashPayIsCheck(){return FLASH;}
	public void setMERC_NAME(String newmercname){MERC_NAME = newmercname;}
	public String getMERC_NAME(){return MERC_NAME;}
	public void setIpstate(String newstate){IPstate=newstate;}
	public String getIpstate(){return IPstate;}
	public void setLocationState(String newstate){locationState = newstate;}
	public String getLocationState(){return locationState;}

	public String getBANKCARD() {
		return BANKCARD;
	}
	
	public String getRETURNCODE() {
		return RETURNCODE;
	}
	public void setRETURNCODE(String rETURNCODE) {
		RETURNCODE = rETURNCODE;
	}
	
	public String getRETURNCON() {
		return RETURNCON;
	}
	public void setRETURNCON(String rETURNCON) {
		RETURNCON = rETURNCON;
	}

	public String getTOKEN_ID() {
		return TOKEN_ID;
	}
	public void setTOKEN_ID(String tOKEN_ID) {
		TOKEN_ID = tOKEN_ID;
	}

	public String getMERC_ID() {
		return MERC_ID;
	}

	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}


	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
		TAG = tAG;
	}
	
	public String getISFIRST() {
		return ISFIRST;
	}
	public void setISFIRST(String iSFIRST) {
		ISFIRST = iSFIRST;
	}
	
	public String getPASS() {
		return PASS;
	}

	public void setPASS(String pASS) {
		PASS = pASS;
	}
	
	public ArrayList<Map<String,String>> getFuncList() {
		return funcList;
	}

	public void setFuncList(ArrayList<Map<String,String>> funcList) {
		this.funcList = funcList;
		// The list itself is kept, then walked. Each entry's FUNC_STS goes to the field chosen by
		// its FUNC_NO, and codes not named here set no field. If a code appears twice, the later
		// entry wins: M142 with Y and then N leaves stateM142 as N.
		for(int i = 0;i < this.funcList.size();i++){
			Map<String,String> funcmap = funcList.get(i);
			String funcNo = funcmap.get("FUNC_NO");
			if(funcNo.equals("2010020")){
			    state20100201 = funcmap.get("FUNC_STS");
            }else if(funcNo.equals("2013010")){
			    state2013010 = funcmap.get("FUNC_STS");
            }else if(TextUtils.equals(funcNo,"2010090")){
				state2010090 = funcmap.get("FUNC_STS");
			}else if(TextUtils.equals(funcNo,"M142")){
				stateM142 = funcmap.get("FUNC_STS");
			}else if(TextUtils.equals(funcNo,"M119")){
				stateM119 = funcmap.get("FUNC_STS");
			}else if(TextUtils.equals(funcNo,"M116")){
				stateM116 = funcmap.get("FUNC_STS");
			}else if(TextUtils.equals(funcNo,"M146")){
				stateM146 = funcmap.get("FUNC_STS");
			}else if(funcNo.equals("M151")){
                stateM151 = funcmap.get("FUNC_STS");
            }else if(funcNo.equals("M155")){
                stateM155 = funcmap.get("FUNC_STS");
            }else if(funcNo.equals("M158")){
                stateM158 = funcmap.get("FUNC_STS");
            }
		}
	}

    public String getdrivSN() {
        return drivSN;
    }
    public String getstateM155() {
        return stateM155;
    }
    public String getstateM158() {
        return stateM158;
    }
    public String getstate2013010() {
        return state2013010;
    }
    public String getstateM151() {
        return stateM151;
    }

    /**
     * This writes the static drivSN, so getdrivSN on every AuthInfo returns the new value.
     */
    public void setdrivSNs(String newstate) {
      drivSN =     newstate;
    }


    /**
     * Returns the status stored for FUNC_NO 2010020.
     */
    public String getState2010020(){
	    return state20100201;
    }
	public String getState2010090() {return state2010090;}

	public String getStateM142(){return stateM142;}

	public String getStateM119() {
		return stateM119;
	}

	public String getStateM116(){return stateM116;}

	public String getStateM146(){return stateM146;}
}
