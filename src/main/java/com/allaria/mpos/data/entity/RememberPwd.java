/*
 * Remembers a password in a private SharedPreferences file as an on/off flag, the MD5 hex of the
 * last password and a digit placeholder of the same length. getPwdValue turns typed text into the
 * MD5 hex to use, saving or reusing the stored values when the flag is on. Each write commits
 * synchronously.
 */
package com.allaria.mpos.data.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allaria.mpos.data.application.ApplicationEx;

import org.apache.commons.codec.digest.DigestUtils;

public class RememberPwd {

	private static final String SHARE_NAME = "sharePwd";
	protected static final String PWD_REPLACE_NAME = "replaceName";
	protected static final String PWDMD5_NAME = "pwdMd5";
	protected static final String PWDSTORE_STATE = "storeState";
	
	protected static SharedPreferences getSharePrefe(){
		SharedPreferences share = ApplicationEx.get().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return share;
	}
	
	public static void setRemeberState(boolean state){
		getSharePrefe().edit().putBoolean(PWDSTORE_STATE, state).commit();
	}
	
	public static boolean getRemeberState(){
		return getSharePrefe().getBoolean(PWDSTORE_STATE, false);
	}
	
	protected static void setKeyValue(String key,String value){
		getSharePrefe().edit().putString(key, value).commit();
	}
	
	protected static String getValue(String key){
		return getSharePrefe().getString(key, "");
	}
	
	/**
	 * Null or empty input is ignored, and the stored values stay as they are. The placeholder has
	 * the digit i%10 at each position, so a 12-character password gives "012345678901".
	 */
	protected static void setPwdValue(String pwd){
		if(!TextUtils.isEmpty(pwd)){
			String mPwdReplace="";
			int len=pwd.length();
			for(int i=0;i<len;i++){
				mPwdReplace+=i%10;
			}
			setKeyValue(PWD_REPLACE_NAME, mPwdReplace);
			setKeyValue(PWDMD5_NAME, DigestUtils.md5Hex(pwd));
		}
	}
	
	public static String getPwdReplace(){
		return getValue(PWD_REPLACE_NAME);
	}
	
	protected static String getPwdMD5(){
		return getValue(PWDMD5_NAME);
	}
	
	public static String getPwdValue(String passwrd){
		String value="";
		if(getRemeberState()){
			String replaces=getPwdReplace();
			String md5Pwd=getPwdMD5();
			if(TextUtils.isEmpty(replaces) && TextUtils.isEmpty(md5Pwd)){
				setPwdValue(passwrd);
				value=getPwdMD5();
			}else{
				// A typed value equal to the placeholder returns the saved hash, for example
				// "0123" after a 4-character password. Empty input when values are already stored
				// also returns the old hash, because setPwdValue skips empty input.
				if(TextUtils.equals(replaces, passwrd)){
					value=getPwdMD5();
				}else{
					setPwdValue(passwrd);
					value=getPwdMD5();
				}
			}
		}else{
			value=DigestUtils.md5Hex(passwrd);
		}
		return value;
	}
	
	/**取消密码记录清空数据*/
	public static void clearAllData(){
		// The remember flag is left as it is; only the two password keys are removed.
		if(getSharePrefe().contains(PWD_REPLACE_NAME)){
			getSharePrefe().edit().remove(PWD_REPLACE_NAME).commit();
		}
		if(getSharePrefe().contains(PWDMD5_NAME)){
			getSharePrefe().edit().remove(PWDMD5_NAME).commit();
		}
	}
}
