/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
	private byte[] authRespCode;
	private byte[] onlineData;

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}
}
