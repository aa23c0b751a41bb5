/*
 * The stand-in servers' memory: what the merchant server and the payment gateway keep between
 * requests. Tests and the start command may set its data.
 */
package com.cybelor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.newland.mtype.module.common.cardreader.OpenCardType;

public class Store {
    /** A merchant's account: its login and the merchant it owns. */
    public static class Account {
        public String phone;
        public String passwordMd5;
        public String token = "";
        public boolean firstLogin = true;
        public String merchantId = "";
        public String merchantName = "";
        /** Its merchant's settlement state (M112 STLTYP): 0 normal, 1 paused. */
        public String settleState = "0";
    }

    /** A bank card the card reader stand-in holds and the gateway stand-in knows. */
    public static class Card {
        public String pan = "6222021234567890128";
        public String expiry = "3012";
        public String serviceCode = "220";
        public String pin = "123456";
        /** Card sequence number (field 23) when read as an IC card. */
        public String panSerial = "001";
        /** Balance in fen. */
        public long balance = 1000000;
        /** The issuer's code (the first 4 characters of field 44). */
        public String issuer = "0102";
        /** The chip's application (tag 84), selected when a loaded AID begins it. */
        public String aid = "A000000333010101";
        /** How the cardholder presents it to the NewLand reader: swiped, inserted or tapped. */
        public OpenCardType presented = OpenCardType.SWIPER;

        public String track2() {
            return pan + "=" + expiry + serviceCode + "0000000000";
        }

        public String track3() {
            return "99" + pan + "=1561560000000000000000000000000000000000" + expiry + "0000000000";
        }
    }

    /** A card reader as the gateway knows it: its terminal number and the working keys it was sent. */
    public static class Terminal {
        public String serialNumber;
        public String terminalNo;
        public String merchantCode = "898100012345678";
        public String batchNo = "000001";
        public byte[] pinKey;
        public byte[] macKey;
        public byte[] trackKey;
        /** Whether the gateway refuses this terminal's sign-in, and with which code and text. */
        public String refuseCode;
        public String refuseText;
        /** Set once this reader has loaded the IC public keys: its later sign-ins are told none are due. */
        public boolean icKeysLoaded;
    }

    /** The terminal master key loaded into the PAX reader when it was issued; the gateway shares it. */
    public String terminalMasterKey = "0123456789ABCDEFFEDCBA9876543210";
    /** What the gateway announces at sign-in for the IC parameters and public keys ("1": the reader is to load them). */
    public String icParaVersion = "1";
    public String icKeyVersion = "1";
    public final Card card = new Card();
    /** Card readers the gateway has signed in, by serial number. */
    public final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
    private int nextTerminal = 10000001;

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** SMS codes issued, by phone number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** What the home screen is shown (see Home). */
    public final Home.Data home = new Home.Data();
    /** The latest reader firmware (see Firmware). */
    public final Firmware.Data firmware = new Firmware.Data();
    /** Merchants, their photos and the pickers' table (see Merchants). */
    public final Merchants.Data merchants = new Merchants.Data();
    public final List<Map<String, String>> trades = new ArrayList<Map<String, String>>();
    /** Signature images uploaded (M130): the URL the merchant server serves each at, by file name. */
    public final Map<String, String> signatures = new LinkedHashMap<String, String>();
    /** Quick-pay cards (QuickPay): MERC_ID ACC_NO CFT_NM ID_CARD MOB_NO CFT_IMG CHK_STS RMK. */
    public final List<Map<String, String>> quickPayCards = new ArrayList<Map<String, String>>();
    /** QR and pay-code orders (QrPay), by OUT_TRADE_NO: MERC_ID BIZ_CODE TXN_AMT TXN_DT TXN_STS CODE_URL BODY. */
    public final Map<String, Map<String, String>> qrOrders = new LinkedHashMap<String, Map<String, String>>();
    /** Shipping addresses (Goods), by the account's phone: RCV_OPER RCV_MOBILE RCV_POST RCV_ADDR. */
    public final Map<String, Map<String, String>> addresses = new LinkedHashMap<String, Map<String, String>>();
    /** Terminals bound (Goods), by S/N: TRM_SN LINK_TYP SWI_TYP TRM_MOD TRM_STS and the owner's phone. */
    public final Map<String, Map<String, String>> boundTerminals = new LinkedHashMap<String, Map<String, String>>();
    /** Withdrawals and recharges made (see Withdrawals). */
    public final List<Map<String, String>> withdrawals = new ArrayList<Map<String, String>>();

    /** The reader with that serial number, enrolled with the next terminal number if new. */
    public synchronized Terminal terminal(String serialNumber) {
        Terminal t = terminals.get(serialNumber);
        if (t == null) {
            t = new Terminal();
            t.serialNumber = serialNumber;
            t.terminalNo = String.valueOf(nextTerminal++);
            terminals.put(serialNumber, t);
        }
        return t;
    }

    public synchronized Terminal terminalByNo(String terminalNo) {
        for (Terminal t : terminals.values()) {
            if (t.terminalNo.equals(terminalNo)) {
                return t;
            }
        }
        return null;
    }

    public synchronized Account accountByToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token.length() > 0 && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }
}
