/*
 * Part of the merchant server stand-in: the merchant's trades (Store.trades, recorded by the
 * gateway stand-in or set by tests) and the settlements computed from them per day: the home tabs
 * (M119, M116), the trade list, detail and totals (M120, M122, M123), the settlement list and
 * detail (M121, M117).
 *
 * A trade is a map of strings as the gateway stand-in records it: TYPE (SALE or VOID), STATUS (00,
 * or VOIDED for a voided sale), PAN, TTXN_AMT (fen, 12 digits), RET_RE_NO (reference number,
 * unique: the LOGNO of the lists), CSEQ_NO (trace number), BATCH_NO, TRM_NO, MERC_CD (the
 * merchant: the account whose merchantId it is), TXN_DT (yyyyMMdd), TXN_TM (HHmmss); optionally
 * FEE (the merchant's fee in yuan, "0.60"; none = 0) and TXN_SIG_IMG (the signature image's URL).
 */
package com.cybelor.standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Trades {
    static final String SALE = "2010020";
    static final String REVOCATION = "2010030";
    static final String EMPTY = "MCA20184";
    static final String TOKEN_TIMEOUT = "MCA16816";

    private final Store store;

    Trades(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M119", this::home);
        server.register("M116", this::settlementHome);
        server.register("M120", this::list);
        server.register("M122", this::detail);
        server.register("M123", this::sum);
        server.register("M121", this::settlementList);
        server.register("M117", this::settlementDetail);
    }

    /** The merchant the request's token belongs to; an unknown token has timed out. */
    static Store.Account account(Store store, MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = store.accountByToken(request.get("TOKEN_ID"));
        if (account == null) {
            throw new MerchantServer.Refusal(TOKEN_TIMEOUT, "登录超时，请重新登录");
        }
        return account;
    }

    /** The merchant's trades between two yyyyMMdd dates (inclusive; blank = open), newest first. */
    static List<Map<String, String>> trades(Store store, String merchantId, String from, String to) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (store) {
            for (Map<String, String> trade : store.trades) {
                String day = day(trade);
                if (merchantId.equals(trade.get("MERC_CD")) && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    found.add(trade);
                }
            }
        }
        found.sort((a, b) -> time(b).compareTo(time(a)));
        return found;
    }

    static String day(Map<String, String> trade) {
        return trade.get("TXN_DT");
    }

    static String time(Map<String, String> trade) {
        return trade.get("TXN_DT") + trade.get("TXN_TM");
    }

    static String type(Map<String, String> trade) {
        return "VOID".equals(trade.get("TYPE")) ? REVOCATION : SALE;
    }

    static String card(Map<String, String> trade) {
        String pan = trade.getOrDefault("PAN", "");
        return pan.length() < 10 ? pan : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    /** AMOUNT (from TTXN_AMT in fen) or FEE, in yuan. */
    static BigDecimal money(Map<String, String> trade, String key) {
        if ("AMOUNT".equals(key)) {
            return new BigDecimal(trade.get("TTXN_AMT")).movePointLeft(2);
        }
        String value = trade.get(key);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** What a trade adds to the merchant's takings: the amount, negative for a revocation. */
    static BigDecimal signed(Map<String, String> trade, String key) {
        return REVOCATION.equals(type(trade)) ? money(trade, key).negate() : money(trade, key);
    }

    static String text(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static Map<String, Object> rec(Object rec) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }

    /** Settlements: one per day with trades, net of fees, oldest first. */
    private List<Map<String, String>> settlements(String merchantId, String from, String to) {
        TreeMap<String, BigDecimal[]> days = new TreeMap<String, BigDecimal[]>();
        for (Map<String, String> trade : trades(store, merchantId, from, to)) {
            BigDecimal[] sums = days.computeIfAbsent(day(trade), d -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(signed(trade, "AMOUNT")).subtract(signed(trade, "FEE"));
            sums[1] = sums[1].add(signed(trade, "FEE"));
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, BigDecimal[]> day : days.entrySet()) {
            Map<String, String> settlement = new LinkedHashMap<String, String>();
            settlement.put("MERC_ID", merchantId);
            settlement.put("STLID", "S" + day.getKey());
            settlement.put("STLDATE", day.getKey());
            settlement.put("STLBALENCE", text(day.getValue()[0]));
            settlement.put("FEE", text(day.getValue()[1]));
            list.add(settlement);
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, MerchantServer.Request request) {
        int number = Integer.parseInt(request.get("PAG_NUM"));
        int size = Integer.parseInt(request.get("PAG_SIZ"));
        int from = Math.min(all.size(), (number - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private Map<String, Object> home(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        String today = today();
        List<Map<String, String>> month = trades(store, account.merchantId, today.substring(0, 6) + "01", today);
        if (month.isEmpty()) {
            throw new MerchantServer.Refusal(EMPTY, "没有找到符合条件的数据");
        }
        TreeMap<String, BigDecimal> days = new TreeMap<String, BigDecimal>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> trade : month) {
            days.merge(day(trade), signed(trade, "AMOUNT"), BigDecimal::add);
            total = total.add(signed(trade, "AMOUNT"));
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, BigDecimal> day : days.entrySet()) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("ACDT", day.getKey());
            item.put("BLANCE", text(day.getValue()));
            list.add(item);
        }
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("DAYTRDE", text(days.getOrDefault(today, BigDecimal.ZERO)));
        rec.put("MONTHTRDE", text(total));
        rec.put("TRDELIST", list);
        return rec(Collections.singletonList(rec));
    }

    private Map<String, Object> settlementHome(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        String today = today();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        BigDecimal month = BigDecimal.ZERO;
        BigDecimal day = BigDecimal.ZERO;
        for (Map<String, String> settlement : settlements(account.merchantId, today.substring(0, 6) + "01", today)) {
            BigDecimal amount = new BigDecimal(settlement.get("STLBALENCE"));
            month = month.add(amount);
            if (today.equals(settlement.get("STLDATE"))) {
                day = amount;
            }
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("STLBALENCE", settlement.get("STLBALENCE"));
            item.put("STLDATE", settlement.get("STLDATE"));
            item.put("STLID", settlement.get("STLID"));
            list.add(item);
        }
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("MONTHSTLBALENCE", text(month));
        rec.put("DAYSTLBALENCE", text(day));
        rec.put("STLLIST", list);
        return rec(Collections.singletonList(rec));
    }

    private Map<String, Object> list(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        List<Map<String, String>> all = trades(store, account.merchantId, request.get("STARTDATE"), request.get("ENDDATE"));
        if (all.isEmpty()) {
            throw new MerchantServer.Refusal(EMPTY, "没有找到符合条件的数据");
        }
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal fee = BigDecimal.ZERO;
        for (Map<String, String> trade : all) {
            amount = amount.add(signed(trade, "AMOUNT"));
            fee = fee.add(signed(trade, "FEE"));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> trade : page(all, request)) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("CRDNO", card(trade));
            row.put("PID", time(trade));
            row.put("TRDETYP", type(trade));
            row.put("BLANCE", text(money(trade, "AMOUNT")));
            row.put("LOGNO", trade.get("RET_RE_NO"));
            rows.add(row);
        }
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("COUNT", String.valueOf(all.size()));
        rec.put("BELANCECOUNT", text(amount));
        rec.put("FEE", text(fee));
        rec.put("AMOUNT", text(amount.subtract(fee)));
        rec.put("TRDELIST", rows);
        return rec(Collections.singletonList(rec));
    }

    private Map<String, Object> detail(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        for (Map<String, String> trade : trades(store, account.merchantId, "", "")) {
            if (trade.get("RET_RE_NO").equals(request.get("LOGNO"))) {
                Map<String, Object> rec = new LinkedHashMap<String, Object>();
                rec.put("QUERYNO", trade.get("RET_RE_NO"));
                rec.put("LOGNO", trade.getOrDefault("CSEQ_NO", ""));
                rec.put("BATNO", trade.getOrDefault("BATCH_NO", ""));
                rec.put("TRDEBLANCE", text(money(trade, "AMOUNT")));
                rec.put("FEE", text(money(trade, "FEE")));
                rec.put("POSNO", trade.getOrDefault("TRM_NO", ""));
                rec.put("MERCCNM", account.merchantName);
                rec.put("CADNO", card(trade));
                rec.put("TXNTM", time(trade));
                rec.put("TXNTYP", type(trade));
                if (trade.containsKey("TXN_SIG_IMG")) {
                    rec.put("TXN_SIG_IMG", trade.get("TXN_SIG_IMG"));
                }
                return rec(rec);
            }
        }
        throw new MerchantServer.Refusal(EMPTY, "没有找到符合条件的数据");
    }

    private Map<String, Object> sum(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        BigDecimal consume = BigDecimal.ZERO;
        BigDecimal revocation = BigDecimal.ZERO;
        int consumeCount = 0;
        int revocationCount = 0;
        for (Map<String, String> trade : trades(store, account.merchantId, request.get("STARTDATE"), request.get("ENDDATE"))) {
            if (REVOCATION.equals(type(trade))) {
                revocation = revocation.add(money(trade, "AMOUNT"));
                revocationCount++;
            } else {
                consume = consume.add(money(trade, "AMOUNT"));
                consumeCount++;
            }
        }
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("CONSUMEAMT", text(consume));
        rec.put("CONSUMECOUNT", String.valueOf(consumeCount));
        rec.put("REVOCATIONAMT", text(revocation));
        rec.put("REVOCATIONCOUNT", String.valueOf(revocationCount));
        return rec(rec);
    }

    private Map<String, Object> settlementList(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        List<Map<String, String>> all = settlements(account.merchantId, request.get("STARTDATE"), request.get("ENDDATE"));
        if (all.isEmpty()) {
            throw new MerchantServer.Refusal(EMPTY, "没有找到符合条件的数据");
        }
        Collections.reverse(all);
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> settlement : all) {
            total = total.add(new BigDecimal(settlement.get("STLBALENCE")));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        int number = (Integer.parseInt(request.get("PAG_NUM")) - 1) * Integer.parseInt(request.get("PAG_SIZ"));
        for (Map<String, String> settlement : page(all, request)) {
            Map<String, String> row = new LinkedHashMap<String, String>(settlement);
            row.remove("FEE");
            row.put("RN", String.valueOf(++number));
            rows.add(row);
        }
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("COUNT", String.valueOf(all.size()));
        rec.put("BELANCECOUNT", text(total));
        rec.put("STLLIST", rows);
        return rec(Collections.singletonList(rec));
    }

    private Map<String, Object> settlementDetail(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = account(store, request);
        for (Map<String, String> settlement : settlements(account.merchantId, "", "")) {
            if (settlement.get("STLID").equals(request.get("STLID"))) {
                Map<String, String> rec = new LinkedHashMap<String, String>();
                rec.put("STLBALENCE", settlement.get("STLBALENCE"));
                rec.put("STLDATE", settlement.get("STLDATE"));
                rec.put("FEE", settlement.get("FEE"));
                return rec(Collections.singletonList(rec));
            }
        }
        throw new MerchantServer.Refusal(EMPTY, "没有找到符合条件的数据");
    }
}
