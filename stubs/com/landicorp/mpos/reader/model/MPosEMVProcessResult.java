/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.mpos.reader.model;

/**
 * Plain holder of an EMV process result; credentialType and credentialNo have setters only, so
 * this stub never returns them.
 */
public class MPosEMVProcessResult {
	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH, IC_FALL_BACK
	}

	private CardHolderAuthentication authentication;
	private String pan;
	private String panSN;
	private String track2;
	private String validData;
	private String credentialType;
	private String credentialNo;

	public CardHolderAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(CardHolderAuthentication authentication) {
		this.authentication = authentication;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPanSN() {
		return panSN;
	}

	public void setPanSN(String panSN) {
		this.panSN = panSN;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getValidData() {
		return validData;
	}

	public void setValidData(String validData) {
		this.validData = validData;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public void setCredentialNo(String credentialNo) {
		this.credentialNo = credentialNo;
	}
}
