/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.android.mpos.reader.model;

/**
 * Plain holder of the inputs for starting a PBOC chip-card process; the three forbid flags can be
 * set but have no getters here, so this stub never gives them back.
 */
public class StartPBOCParam {
	private String authorizedAmount;
	private String otherAmount;
	private String date;
	private String time;
	private boolean forceOnline;
	private byte transactionType;
	private boolean forbidContactCard;
	private boolean forbidContactlessCard;
	private boolean forbidMagicCard;

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public byte getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(byte transactionType) {
		this.transactionType = transactionType;
	}

	public void setForbidContactCard(boolean forbid) {
		this.forbidContactCard = forbid;
	}

	public void setForbidContactlessCard(boolean forbid) {
		this.forbidContactlessCard = forbid;
	}

	public void setForbidMagicCard(boolean forbid) {
		this.forbidMagicCard = forbid;
	}
}
