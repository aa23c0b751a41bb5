/*
 * The stand-in servers' memory: what the merchant server and the payment gateway keep between
 * requests. Tests and the start command may set its data.
 */
package com.cybelor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** A merchant's account: its login and the merchant it owns. */
    public static class Account {
        public String phone;
        public String passwordMd5;
        public String token = "";
        public boolean firstLogin = true;
        public String merchantId = "";
        public String merchantName = "";
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** SMS codes issued, by phone number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    public final List<Map<String, String>> trades = new ArrayList<Map<String, String>>();
    /** QR and pay-code orders (QrPay), by OUT_TRADE_NO: MERC_ID BIZ_CODE TXN_AMT TXN_DT TXN_STS CODE_URL BODY. */
    public final Map<String, Map<String, String>> qrOrders = new LinkedHashMap<String, Map<String, String>>();
    /** Shipping addresses (Goods), by the account's phone: RCV_OPER RCV_MOBILE RCV_POST RCV_ADDR. */
    public final Map<String, Map<String, String>> addresses = new LinkedHashMap<String, Map<String, String>>();
    /** Terminals bound (Goods), by S/N: TRM_SN LINK_TYP SWI_TYP TRM_MOD TRM_STS and the owner's phone. */
    public final Map<String, Map<String, String>> terminals = new LinkedHashMap<String, Map<String, String>>();

    public synchronized Account accountByToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token.length() > 0 && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }
}
