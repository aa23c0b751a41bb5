/*
 * Part of the merchant server stand-in: withdrawals and recharges. The withdrawable balance is the
 * merchant's recorded sales (Store.trades, net of fees) not yet withdrawn: M147 (withdraw) and M156
 * (recharge) list them, M146 / M158 (VIP) withdraw (the fee: the amount at the 提现费率 / VIP提现费率
 * rate of Home's FEELIST, plus 2 yuan, as the app tells it) and M155 recharges the chosen ones or,
 * with WD_MERC XZR, pays a goods order with them (at their full amounts, as the app lists them), each
 * creating a record in Store.withdrawals and taking those sales off the balance; M148 and M157
 * list the records; M170 gives the limits text (QRY_FLG 2 and 3: a card payment's amount limits;
 * QRY_FLG 4: the quick-pay and QR amount limits, "min|max").
 *
 * A record is a map of strings: MERC_ID, KIND (W withdrawal, R recharge), JRN_NO, JRN_SEQ, AC_TM
 * (yyyyMMddHHmmss), TXN_AMT, FEE_AMT, ACT_TX_AMT (yuan), AC_TX_STS, PS_APPR_STS and the buyer's
 * fields the app sent (RCV_OPER, RCV_MOBILE, RCV_POST, RCV_ADDR, WD_NAME, WD_COUNT). A trade taken
 * by a record carries its JRN_NO under WD_JRN; a voided sale or a void is not withdrawable.
 */
package com.cybelor.standin;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Withdrawals {
    static final BigDecimal WITHDRAW_FEE = new BigDecimal("2.00");

    private final Store store;

    Withdrawals(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M147", this::available);
        server.register("M156", this::available);
        server.register("M146", request -> submit(request, "W", "提现费率"));
        server.register("M158", request -> submit(request, "W", "VIP提现费率"));
        server.register("M155", request -> submit(request, "R", null));
        server.register("M148", request -> history(request, "W"));
        server.register("M157", request -> history(request, "R"));
        server.register("M170", this::limits);
    }

    static boolean withdrawable(Map<String, String> trade) {
        return !trade.containsKey("WD_JRN") && "SALE".equals(trade.get("TYPE")) && "00".equals(trade.get("STATUS"));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, MerchantServer.Request request) {
        int size = Integer.parseInt(request.get("PAG_SIZ"));
        int from = Math.min(all.size(), (Integer.parseInt(request.get("PAG_NUM")) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static Map<String, Object> rec(Object rec) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }

    private Map<String, Object> available(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = Trades.account(store, request);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> trade : Trades.trades(store, account.merchantId, "", "")) {
            if (withdrawable(trade)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("RN", String.valueOf(rows.size() + 1));
                row.put("LOG_NO", trade.get("RET_RE_NO"));
                row.put("AC_DT", Trades.day(trade));
                row.put("TXN_TM", Trades.time(trade));
                row.put("TXN_CD", Trades.type(trade));
                row.put("CRD_NO", Trades.card(trade));
                row.put("TXN_AMT", Trades.text(Trades.money(trade, "AMOUNT")));
                row.put("MERC_FEE_AMT", Trades.text(Trades.money(trade, "FEE")));
                row.put("ACT_TX_AMT", Trades.text(Trades.money(trade, "AMOUNT").subtract(Trades.money(trade, "FEE"))));
                rows.add(row);
            }
        }
        return rec(page(rows, request));
    }

    private Map<String, Object> submit(MerchantServer.Request request, String kind, String feeName) throws MerchantServer.Refusal {
        Store.Account account = Trades.account(store, request);
        synchronized (store) {
            List<Map<String, String>> taken = new ArrayList<Map<String, String>>();
            int count = Integer.parseInt(request.get("JNL_NUM"));
            for (int i = 1; i <= count; i++) {
                Map<String, String> found = null;
                for (Map<String, String> trade : store.trades) {
                    if (account.merchantId.equals(trade.get("MERC_CD"))
                            && trade.get("RET_RE_NO").equals(request.get("JNLLIST_" + i + ".LOG_NO"))) {
                        found = trade;
                    }
                }
                if (found == null || !withdrawable(found) || taken.contains(found)) {
                    throw new MerchantServer.Refusal("MCA30146", "交易流水" + request.get("JNLLIST_" + i + ".LOG_NO") + "不可提现");
                }
                taken.add(found);
            }
            if (taken.isEmpty()) {
                throw new MerchantServer.Refusal("MCA30146", "请选择交易记录");
            }
            boolean order = "XZR".equals(request.get("WD_MERC"));
            BigDecimal amount = BigDecimal.ZERO;
            for (Map<String, String> trade : taken) {
                amount = amount.add(Trades.money(trade, "AMOUNT")).subtract(order ? BigDecimal.ZERO : Trades.money(trade, "FEE"));
            }
            BigDecimal rate = BigDecimal.ZERO;
            for (Map<String, String> row : store.home.fees) {
                if (row.get("FEE_NM").equals(feeName) && !row.get("FEE_RAT").isEmpty()) {
                    rate = new BigDecimal(row.get("FEE_RAT")).movePointLeft(2);
                }
            }
            BigDecimal fee = "W".equals(kind) ? amount.multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP).add(WITHDRAW_FEE) : BigDecimal.ZERO;
            if (amount.compareTo(fee) <= 0) {
                throw new MerchantServer.Refusal("MCA30147", "提现金额不足以支付手续费");
            }
            String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            String journal = "WD" + time + String.format("%04d", store.withdrawals.size() + 1);
            Map<String, String> record = new LinkedHashMap<String, String>();
            record.put("MERC_ID", account.merchantId);
            record.put("KIND", kind);
            record.put("JRN_NO", journal);
            record.put("JRN_SEQ", String.valueOf(store.withdrawals.size() + 1));
            record.put("AC_TM", time);
            record.put("TXN_AMT", Trades.text(amount));
            record.put("FEE_AMT", Trades.text(fee));
            record.put("ACT_TX_AMT", Trades.text(amount.subtract(fee)));
            record.put("AC_TX_STS", "1");
            record.put("PS_APPR_STS", "W");
            for (String key : new String[] {"RCV_OPER", "RCV_MOBILE", "RCV_POST", "RCV_ADDR", "WD_NAME", "WD_COUNT"}) {
                record.put(key, request.get(key));
            }
            for (Map<String, String> trade : taken) {
                trade.put("WD_JRN", journal);
            }
            store.withdrawals.add(record);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("JRN_NO", journal);
            return reply;
        }
    }

    private Map<String, Object> history(MerchantServer.Request request, String kind) throws MerchantServer.Refusal {
        Store.Account account = Trades.account(store, request);
        String from = request.get("STARTDATE");
        String to = request.get("ENDDATE");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (int i = store.withdrawals.size() - 1; i >= 0; i--) {
                Map<String, String> record = store.withdrawals.get(i);
                String day = record.get("AC_TM").substring(0, 8);
                if (account.merchantId.equals(record.get("MERC_ID")) && kind.equals(record.get("KIND"))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(record);
                    row.remove("MERC_ID");
                    row.remove("KIND");
                    rows.add(row);
                }
            }
        }
        return rec(page(rows, request));
    }

    private Map<String, Object> limits(MerchantServer.Request request) throws MerchantServer.Refusal {
        Trades.account(store, request);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("4".equals(request.get("QRY_FLG"))) {
            reply.put("DESC", "10|20000"); // min|max yuan of a quick payment or a QR charge
            return reply;
        }
        if ("2".equals(request.get("QRY_FLG")) || "3".equals(request.get("QRY_FLG"))) {
            // a card payment's limits in yuan: its minimum, or flash pay's "min|max"
            reply.put("DESC", "2".equals(request.get("QRY_FLG")) ? "1" : "10|5000");
            return reply;
        }
        reply.put("DESC", "1".equals(request.get("QRY_FLG"))
                ? "VIP提现：每次最多选10笔，实时到账，每笔加收2元"
                : "提现：每次最多选10笔，T+1到账，每笔加收2元");
        return reply;
    }
}
