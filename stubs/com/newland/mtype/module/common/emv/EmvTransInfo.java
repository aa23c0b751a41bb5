/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvTransInfo, which no registry
 * serves: what the EMV process read from a chip card for the online request.
 */
package com.newland.mtype.module.common.emv;

public class EmvTransInfo {
    private final String cardNo;
    private final String track2;
    private final String expiry;
    private final String cardSequenceNumber;
    private final byte[] iccData;

    public EmvTransInfo(String cardNo, String track2, String expiry, String cardSequenceNumber, byte[] iccData) {
        this.cardNo = cardNo;
        this.track2 = track2;
        this.expiry = expiry;
        this.cardSequenceNumber = cardSequenceNumber;
        this.iccData = iccData;
    }

    public String getCardNo() {
        return cardNo;
    }

    /** The track 2 equivalent data. */
    public String getTrack2() {
        return track2;
    }

    /** YYMM. */
    public String getExpiry() {
        return expiry;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /** The field 55 TLVs: the cryptogram and the terminal data it covers. */
    public byte[] getIccData() {
        return iccData;
    }
}
