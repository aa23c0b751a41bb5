/*
 * Part of the merchant server stand-in: SMS codes, registration, login, password reset and change.
 */
package com.cybelor.standin;

import java.util.LinkedHashMap;
import java.util.Map;

class Accounts {
    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
    }
}
