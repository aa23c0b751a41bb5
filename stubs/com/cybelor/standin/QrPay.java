/*
 * Part of the merchant server stand-in: WeChat/Alipay QR orders and pay-code charges. An order
 * gets a code URL made here and waits until the payer's side pays it (payerPays, called by a
 * test or the start command); a pay-code charge (AUTH_CODE) or a no-card charge is paid at once
 * (the no-card one, BIZ_CODE 3001, with QuickPay's SMS check and trade record).
 */
package com.cybelor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QrPay {
    static final String TIMEOUT = "MCA16816";
    private final Store store;
    private int sequence;

    QrPay(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M282", r -> {
            Store.Account account = account(r);
            return created(open(account.merchantId, "1003", r.get("AMT"), account.merchantName));
        });
        server.register("M285", r -> {
            Store.Account account = account(r);
            boolean quickPay = QuickPay.BIZ_CODE.equals(r.get("BIZ_CODE"));
            if (quickPay) {
                QuickPay.check(store, r);
            }
            // Any non-empty AUTH_CODE counts as paid at once: the code is never sent to a wallet
            // or checked, whereas a real pay-code charge is refused when the code is not valid.
            boolean payNow = !r.get("AUTH_CODE").isEmpty() || quickPay;
            Map<String, String> order = open(r.get("MERC_ID"), r.get("BIZ_CODE"), r.get("TRANS_AMT"), account.merchantName);
            if (payNow) {
                payerPays(store, order.get("OUT_TRADE_NO"));
            }
            if (quickPay) {
                QuickPay.record(store, account, r);
            }
            return created(order);
        });
        server.register("M284", r -> paid(r));
        server.register("M287", r -> paid(r));
        server.register("M280", r -> {
            account(r);
            Map<String, String> order = order(r.get("OUT_TRADE_NO"));
            if (!order.get("MERC_ID").equals(r.get("MCH_ID"))) {
                throw new MerchantServer.Refusal("MCA28001", "订单不存在");
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("BODY", order.get("BODY"));
            reply.put("MCH_ID", order.get("MERC_ID"));
            reply.put("OUT_TRADE_NO", order.get("OUT_TRADE_NO"));
            reply.put("TOTAL_FEE", order.get("TXN_AMT"));
            return reply;
        });
        server.register("M288", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            synchronized (store) {
                for (Map<String, String> order : store.qrOrders.values()) {
                    String day = order.get("TXN_DT").substring(0, 8);
                    if (order.get("MERC_ID").equals(r.get("MERC_ID")) && day.compareTo(r.get("STARTDATE")) >= 0
                            && day.compareTo(r.get("ENDDATE")) <= 0) {
                        Map<String, String> row = new LinkedHashMap<String, String>();
                        for (String key : new String[] {"BIZ_CODE", "OUT_TRADE_NO", "TXN_AMT", "TXN_DT", "TXN_STS"}) {
                            row.put(key, order.get(key));
                        }
                        rows.add(row);
                    }
                }
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("RESULTLIST", rows);
            return reply;
        });
    }

    /** The payer's side pays an order, as the wallet would after scanning its code URL. */
    public static boolean payerPays(Store store, String outTradeNo) {
        synchronized (store) {
            Map<String, String> order = store.qrOrders.get(outTradeNo);
            if (order == null) {
                return false;
            }
            order.put("TXN_STS", "1");
            return true;
        }
    }

    private Store.Account account(MerchantServer.Request r) throws MerchantServer.Refusal {
        Store.Account account = store.accountByToken(r.get("TOKEN_ID"));
        if (account == null) {
            throw new MerchantServer.Refusal(TIMEOUT, "用户登录超时，请重新登录");
        }
        return account;
    }

    private Map<String, String> open(String merchantId, String bizCode, String amount, String body)
            throws MerchantServer.Refusal {
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            throw new MerchantServer.Refusal("MCA28002", "金额不正确");
        }
        Date now = new Date();
        Map<String, String> order = new LinkedHashMap<String, String>();
        synchronized (store) {
            String no = "XTF" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now)
                    + String.format(Locale.US, "%04d", ++sequence);
            order.put("OUT_TRADE_NO", no);
            order.put("MERC_ID", merchantId);
            order.put("BIZ_CODE", bizCode);
            order.put("TXN_AMT", String.format(Locale.US, "%.2f", value));
            order.put("TXN_DT", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now));
            order.put("TXN_STS", "0");
            // The code URL is built here from the trade number rather than issued by Alipay or
            // WeChat Pay, so no wallet can scan and pay it; the order stays at TXN_STS 0 until
            // payerPays is called.
            order.put("CODE_URL", bizCode.startsWith("2") ? "https://qr.alipay.com/" + no
                    : "weixin://wxpay/bizpayurl?pr=" + no);
            order.put("BODY", body);
            store.qrOrders.put(no, order);
        }
        return order;
    }

    private Map<String, Object> created(Map<String, String> order) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("OUT_TRADE_NO", order.get("OUT_TRADE_NO"));
        reply.put("CODE_URL", order.get("CODE_URL"));
        return reply;
    }

    private Map<String, String> order(String outTradeNo) throws MerchantServer.Refusal {
        synchronized (store) {
            Map<String, String> order = store.qrOrders.get(outTradeNo);
            if (order == null) {
                throw new MerchantServer.Refusal("MCA28001", "订单不存在");
            }
            return order;
        }
    }

    private Map<String, Object> paid(MerchantServer.Request r) throws MerchantServer.Refusal {
        account(r);
        if (!"1".equals(order(r.get("OUT_TRADE_NO")).get("TXN_STS"))) {
            throw new MerchantServer.Refusal("MCA28003", "订单未支付");
        }
        return new LinkedHashMap<String, Object>();
    }
}
