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
    /** Withdrawals and recharges made (see Withdrawals). */
    public final List<Map<String, String>> withdrawals = new ArrayList<Map<String, String>>();

    public synchronized Account accountByToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token.length() > 0 && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }
}
