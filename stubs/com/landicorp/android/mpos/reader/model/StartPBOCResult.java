/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
	public enum StartPBOCResultOption {
		APPROVE, DENIAL, IC_FALL_BACK, ONLINE_REQUEST
	}

	private StartPBOCResultOption option;
	private byte[] iCCardData;
	private byte[] pwdData;

	public StartPBOCResultOption getOption() {
		return option;
	}

	public void setOption(StartPBOCResultOption option) {
		this.option = option;
	}

	public byte[] getICCardData() {
		return iCCardData;
	}

	public void setICCardData(byte[] data) {
		this.iCCardData = data;
	}

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}
}
