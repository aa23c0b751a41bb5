/*
 * Part of the merchant server stand-in: SMS codes, registration, login, password reset and change.
 */
package com.cybelor.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Accounts {
    /** Codes of the feature switches the login answers (REC), as AuthInfo.setFuncList reads them. */
    static final String[] FUNCTIONS = {"2010020", "2010090", "2013010", "M116", "M119", "M142", "M146", "M151",
            "M155", "M158", "M282"};
    static final String TOKEN_TIMEOUT = "MCA16816";

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    Accounts(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M141", this::sendSmsCode);
        server.register("M140", this::registerAccount);
        server.register("M102", this::login);
        server.register("M129", this::resetPassword);
        server.register("M104", this::changePassword);
    }

    /** OPR_TYP 01: code for registering a new phone; 02: code for resetting a known one's password. */
    private Map<String, Object> sendSmsCode(MerchantServer.Request request) throws MerchantServer.Refusal {
        String phone = request.get("MBL_NO");
        synchronized (store) {
            boolean known = store.accounts.containsKey(phone);
            if ("01".equals(request.get("OPR_TYP")) && known) {
                throw new MerchantServer.Refusal("MCA14001", "该手机号已注册");
            }
            if ("02".equals(request.get("OPR_TYP")) && !known) {
                throw new MerchantServer.Refusal("MCA14002", "该手机号未注册");
            }
            store.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        }
        return new LinkedHashMap<String, Object>();
    }

    private Map<String, Object> registerAccount(MerchantServer.Request request) throws MerchantServer.Refusal {
        String phone = request.get("MBL_NO");
        synchronized (store) {
            checkSmsCode(phone, request.get("MSG_COD"));
            if (store.accounts.containsKey(phone)) {
                throw new MerchantServer.Refusal("MCA14001", "该手机号已注册");
            }
            Store.Account account = new Store.Account();
            account.phone = phone;
            account.passwordMd5 = request.get("PASS");
            store.accounts.put(phone, account);
            store.smsCodes.remove(phone);
        }
        return withRec(phone);
    }

    private Map<String, Object> login(MerchantServer.Request request) throws MerchantServer.Refusal {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            Store.Account account = store.accounts.get(request.get("USER_NAM"));
            if (account == null) {
                throw new MerchantServer.Refusal("MCA10201", "该手机号未注册");
            }
            if (!account.passwordMd5.equalsIgnoreCase(request.get("PASS"))) {
                throw new MerchantServer.Refusal("MCA10202", "密码错误");
            }
            account.token = UUID.randomUUID().toString().replace("-", "");
            reply.put("TOKEN_ID", account.token);
            reply.put("TAG", "0");
            reply.put("ISFIRST", account.firstLogin ? "1" : "0");
            account.firstLogin = false;
            reply.put("MERC_ID", account.merchantId);
            reply.put("MERC_ABBR", account.merchantName);
            reply.put("AGT_REC_CD", "");
            reply.put("REC", functions(store, account));
        }
        return reply;
    }

    /**
     * The account's feature switches (REC of M102 and M162): all open ("0") but M151, changing the
     * merchant's data, which follows its review as the app reads it: "3" refused, with the reason
     * as FUNC_RMK (the app then asks M152 for it), or "1" waiting for review.
     */
    static List<Map<String, String>> functions(Store store, Store.Account account) {
        Map<String, String> merchant = store.merchants.merchants.get(account.merchantId);
        String review = merchant == null ? Merchants.OPEN : merchant.get("STATE");
        List<Map<String, String>> functions = new ArrayList<Map<String, String>>();
        for (String function : FUNCTIONS) {
            boolean reviewed = "M151".equals(function) && !Merchants.OPEN.equals(review);
            Map<String, String> entry = new LinkedHashMap<String, String>();
            entry.put("FUNC_NO", function);
            entry.put("FUNC_STS", reviewed ? review : "0");
            entry.put("FUNC_RMK", !reviewed ? "" : Merchants.REFUSED.equals(review) ? merchant.get("ATH_DAT") : "资料审核中，请耐心等待");
            functions.add(entry);
        }
        return functions;
    }

    private Map<String, Object> resetPassword(MerchantServer.Request request) throws MerchantServer.Refusal {
        String phone = request.get("MBL_NO");
        synchronized (store) {
            Store.Account account = store.accounts.get(phone);
            if (account == null) {
                throw new MerchantServer.Refusal("MCA14002", "该手机号未注册");
            }
            checkSmsCode(phone, request.get("MSG_COD"));
            account.passwordMd5 = request.get("PASS");
            account.token = "";
            store.smsCodes.remove(phone);
        }
        return withRec(phone);
    }

    private Map<String, Object> changePassword(MerchantServer.Request request) throws MerchantServer.Refusal {
        synchronized (store) {
            Store.Account account = store.accountByToken(request.get("TOKEN_ID"));
            if (account == null) {
                throw new MerchantServer.Refusal(TOKEN_TIMEOUT, "登录超时，请重新登录");
            }
            if (!account.passwordMd5.equalsIgnoreCase(request.get("OLDPASS"))) {
                throw new MerchantServer.Refusal("MCA10401", "原密码错误");
            }
            if (!request.get("NEWPASS").equals(request.get("RENEWPASS"))) {
                throw new MerchantServer.Refusal("MCA10402", "两次新密码不一致");
            }
            account.passwordMd5 = request.get("NEWPASS");
        }
        return new LinkedHashMap<String, Object>();
    }

    private void checkSmsCode(String phone, String code) throws MerchantServer.Refusal {
        String issued = store.smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            throw new MerchantServer.Refusal("MCA14003", "验证码错误");
        }
    }

    private static Map<String, Object> withRec(String phone) {
        Map<String, String> rec = new LinkedHashMap<String, String>();
        rec.put("MBL_NO", phone);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }
}
