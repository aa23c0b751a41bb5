/*
 * Exception that carries an error code and an error text for display. readFromJson fills both from
 * a JSON object's RETURNCODE and RETURNCON members, and toJson writes them back in that shape.
 */
package com.allaria.mpos.http.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 待用户看的友好异常信息
 *
 */
public class UserFriendlyException extends Exception{
	private String error_code;
	
	public String getErrorCode() {
		return error_code;
	}

	public void setErrorCode(String error_code) {
		this.error_code = error_code;
	}
	private String error;
	
	public String getErrorInfo() {
		return error;
	}

	public void setErrorInfo(String error) {
		this.error = error;
	}
	
	public String toJson(){
		// Values are placed inside single quotes as they are. For example, text "x" with no code
		// gives {RETURNCON:'x',RETURNCODE:'null'}.
		return "{RETURNCON:'"+getErrorInfo()+"',RETURNCODE:'"+getErrorCode()+"'}";
	}

	private static final long serialVersionUID = -3387516993128229949L;
	
	public UserFriendlyException(){
		super();
	}
	
	public UserFriendlyException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Both message constructors copy the message into the error text; the Throwable-only one
	 * leaves code and text null.
	 */
	public UserFriendlyException(String detailMessage) {
        super(detailMessage);
        this.setErrorInfo(detailMessage);
    }
	
	public UserFriendlyException(String detailMessage, Throwable throwable){
		super(detailMessage,throwable);
		this.setErrorInfo(detailMessage);
	}

	public void readFromJson(String json){
		try{
			JsonParser jsonParser = new JsonParser();
			JsonObject jobj = jsonParser.parse(json).getAsJsonObject();
		
			// The code is set before the text is read. If RETURNCON is missing, the code changes,
			// the text stays as it was, and the failure is only logged.
			this.setErrorCode(jobj.get("RETURNCODE").getAsString());
			this.setErrorInfo(jobj.get("RETURNCON").getAsString());
		}catch(Exception e){
			Log.e("无法读取异常信息", e.getMessage());
		}
		
	}
	
}
