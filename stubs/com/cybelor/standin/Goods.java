/*
 * Part of the merchant server stand-in: the shipping address for goods orders (M167 view, M168
 * edit) and the terminals a merchant binds by S/N (M172: OPR_TYP 0 binds, 1 lists).
 */
package com.cybelor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Goods {
    private static final String[] ADDRESS = {"RCV_OPER", "RCV_MOBILE", "RCV_POST", "RCV_ADDR"};
    private final Store store;

    Goods(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M167", r -> {
            Store.Account account = account(r);
            synchronized (store) {
                Map<String, String> address = store.addresses.get(account.phone);
                if (address == null) {
                    throw new MerchantServer.Refusal("MCA16701", "尚未设置收货地址");
                }
                return new LinkedHashMap<String, Object>(address);
            }
        });
        server.register("M168", r -> {
            Store.Account account = account(r);
            Map<String, String> address = new LinkedHashMap<String, String>();
            for (String key : ADDRESS) {
                if (r.get(key).trim().isEmpty()) {
                    throw new MerchantServer.Refusal("MCA16801", "收货信息不完整");
                }
                address.put(key, r.get(key).trim());
            }
            synchronized (store) {
                store.addresses.put(account.phone, address);
            }
            return new LinkedHashMap<String, Object>();
        });
        server.register("M172", r -> {
            Store.Account account = account(r);
            synchronized (store) {
                if ("0".equals(r.get("OPR_TYP"))) {
                    String sn = r.get("TRM_SN").trim();
                    if (sn.length() != 8) {
                        throw new MerchantServer.Refusal("MCA17201", "S/N号不正确");
                    }
                    Map<String, String> bound = store.boundTerminals.get(sn);
                    if (bound != null && !account.phone.equals(bound.get("OWNER"))) {
                        throw new MerchantServer.Refusal("MCA17202", "该S/N号已被其他商户绑定");
                    }
                    Map<String, String> terminal = new LinkedHashMap<String, String>();
                    terminal.put("TRM_SN", sn);
                    terminal.put("LINK_TYP", "蓝牙");
                    terminal.put("SWI_TYP", "刷卡/插卡");
                    terminal.put("TRM_MOD", "D180");
                    terminal.put("TRM_STS", "Y");
                    terminal.put("OWNER", account.phone);
                    store.boundTerminals.put(sn, terminal);
                    return new LinkedHashMap<String, Object>();
                }
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (Map<String, String> terminal : store.boundTerminals.values()) {
                    if (account.phone.equals(terminal.get("OWNER"))) {
                        Map<String, String> row = new LinkedHashMap<String, String>(terminal);
                        row.remove("OWNER");
                        list.add(row);
                    }
                }
                if (list.isEmpty()) {
                    throw new MerchantServer.Refusal("MCA00008", "您还未绑定终端，请先绑定S/N号");
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("TRMLIST", list);
                return reply;
            }
        });
    }

    private Store.Account account(MerchantServer.Request r) throws MerchantServer.Refusal {
        Store.Account account = store.accountByToken(r.get("TOKEN_ID"));
        if (account == null) {
            throw new MerchantServer.Refusal(QrPay.TIMEOUT, "用户登录超时，请重新登录");
        }
        return account;
    }
}
