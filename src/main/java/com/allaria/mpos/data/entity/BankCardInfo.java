/*
 * Mutable holder of seven string fields, each with a plain getter and setter. Nothing is validated
 * or defaulted, so every field reads null until set.
 */
package com.allaria.mpos.data.entity;

public class BankCardInfo {
    private String MERC_ID;
    /**
     * Field and accessors share the spelling BANKCORD, so keep them in step when renaming.
     */
    private String BANKCORD;
    private String ACCOUNTNAME;
    private String BANKNAME;
    private String BNK_TYP;
    private String PURPOSE;
    /**
     * A plain String like the others; nothing here loads or checks it.
     */
    private String BANKPHOTO;

    public String getMERC_ID() {
        return MERC_ID;
    }

    public void setMERC_ID(String MERC_ID) {
        this.MERC_ID = MERC_ID;
    }

    public String getBANKCORD() {
        return BANKCORD;
    }

    public void setBANKCORD(String BANKCORD) {
        this.BANKCORD = BANKCORD;
    }

    public String getACCOUNTNAME() {
        return ACCOUNTNAME;
    }

    public void setACCOUNTNAME(String ACCOUNTNAME) {
        this.ACCOUNTNAME = ACCOUNTNAME;
    }

    public String getBANKNAME() {
        return BANKNAME;
    }

    public void setBANKNAME(String BANKNAME) {
        this.BANKNAME = BANKNAME;
    }

    public String getBNK_TYP() {
        return BNK_TYP;
    }

    public void setBNK_TYP(String BNK_TYP) {
        this.BNK_TYP = BNK_TYP;
    }

    public String getPURPOSE() {
        return PURPOSE;
    }

    public void setPURPOSE(String PURPOSE) {
        this.PURPOSE = PURPOSE;
    }

    public String getBANKPHOTO() {
        return BANKPHOTO;
    }

    public void setBANKPHOTO(String BANKPHOTO) {
        this.BANKPHOTO = BANKPHOTO;
    }
}
