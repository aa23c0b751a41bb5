/*
 * Part of the merchant server stand-in: quick pay without the card present. The merchant's
 * quick-pay cards (Store.quickPayCards) are handed in with a photo uploaded first (M131, kept by
 * Merchants) by M200, handed in again after a refusal by M203, listed for review by M202 and as
 * usable cards by M201, deleted by M204; review (called by a test or the start command) passes or
 * refuses one. A quick payment (M285 with BIZ_CODE 3001, answered by QrPay) needs the SMS code
 * Accounts' M141 sent to the payer's phone and is recorded as a sale in Store.trades.
 *
 * A card is a map of strings: MERC_ID, ACC_NO, CFT_NM, ID_CARD, MOB_NO, CFT_IMG, CHK_STS (0 in
 * review, 1 verified, 2 refused), RMK (why it was refused).
 */
package com.cybelor.standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuickPay {
    static final String BIZ_CODE = "3001";
    private static int sequence;
    private final Store store;

    QuickPay(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        server.register("M200", r -> handIn(r, false));
        server.register("M203", r -> handIn(r, true));
        server.register("M202", r -> list(r, false));
        server.register("M201", r -> list(r, true));
        server.register("M204", r -> {
            Store.Account account = Trades.account(store, r);
            synchronized (store) {
                Map<String, String> card = card(account, r.get("ACC_NO"));
                if (card == null) {
                    throw new MerchantServer.Refusal("MCA20401", "银行卡不存在");
                }
                store.quickPayCards.remove(card);
            }
            return new LinkedHashMap<String, Object>();
        });
    }

    /** The reviewer passes (CHK_STS 1) or refuses (2, with the reason) a card in review. */
    public static boolean review(Store store, String accountNo, boolean pass, String reason) {
        synchronized (store) {
            for (Map<String, String> card : store.quickPayCards) {
                if (card.get("ACC_NO").equals(accountNo) && "0".equals(card.get("CHK_STS"))) {
                    card.put("CHK_STS", pass ? "1" : "2");
                    card.put("RMK", pass ? "" : reason);
                    return true;
                }
            }
            return false;
        }
    }

    /** Checks a quick payment's SMS code before QrPay opens its order. */
    static void check(Store store, MerchantServer.Request r) throws MerchantServer.Refusal {
        synchronized (store) {
            String issued = store.smsCodes.get(r.get("PHONE_NO"));
            if (issued == null || !issued.equals(r.get("MSG_COD"))) {
                throw new MerchantServer.Refusal("MCA28504", "短信验证码错误");
            }
            store.smsCodes.remove(r.get("PHONE_NO"));
        }
    }

    /** Records a paid quick payment as a sale of the merchant, with the trade keys Trades reads. */
    static void record(Store store, Store.Account account, MerchantServer.Request r) {
        Date now = new Date();
        Map<String, String> trade = new LinkedHashMap<String, String>();
        synchronized (store) {
            sequence++;
            trade.put("TYPE", "SALE");
            trade.put("STATUS", "00");
            trade.put("PAN", r.get("ACCT_NO"));
            trade.put("TTXN_AMT", String.format("%012d",
                    new BigDecimal(r.get("TRANS_AMT")).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue()));
            trade.put("RET_RE_NO", String.format("9%011d", sequence));
            trade.put("CSEQ_NO", String.format("%06d", sequence));
            trade.put("BATCH_NO", "000001");
            trade.put("TRM_NO", "");
            trade.put("MERC_CD", account.merchantId);
            trade.put("TXN_DT", new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
            trade.put("TXN_TM", new SimpleDateFormat("HHmmss", Locale.US).format(now));
            store.trades.add(trade);
        }
    }

    private Map<String, Object> handIn(MerchantServer.Request r, boolean again) throws MerchantServer.Refusal {
        Store.Account account = Trades.account(store, r);
        for (String key : new String[] {"CFT_NM", "ID_CARD", "ACC_NO", "MOB_NO", "CFT_IMG"}) {
            if (r.get(key).isEmpty()) {
                throw new MerchantServer.Refusal("MCA20001", "信息不完整");
            }
        }
        synchronized (store.merchants) {
            if (!store.merchants.uploads.containsKey(r.get("CFT_IMG"))) {
                throw new MerchantServer.Refusal("MCA20002", "未收到银行卡照片");
            }
        }
        synchronized (store) {
            Map<String, String> card = card(account, r.get("ACC_NO"));
            if (again ? card == null || !"2".equals(card.get("CHK_STS")) : card != null) {
                throw new MerchantServer.Refusal("MCA20003", again ? "该卡无需重新提交" : "该卡已提交");
            }
            if (card == null) {
                card = new LinkedHashMap<String, String>();
                store.quickPayCards.add(card);
            }
            card.put("MERC_ID", account.merchantId);
            for (String key : new String[] {"ACC_NO", "CFT_NM", "ID_CARD", "MOB_NO", "CFT_IMG"}) {
                card.put(key, r.get(key));
            }
            card.put("CHK_STS", "0");
            card.put("RMK", "");
        }
        return new LinkedHashMap<String, Object>();
    }

    /** M202: every card with its review state; M201: the verified cards as the pay list shows them. */
    private Map<String, Object> list(MerchantServer.Request r, boolean verified) throws MerchantServer.Refusal {
        Store.Account account = Trades.account(store, r);
        List<Map<String, String>> rec = new ArrayList<Map<String, String>>();
        synchronized (store) {
            for (Map<String, String> card : store.quickPayCards) {
                if (!card.get("MERC_ID").equals(account.merchantId) || verified && !"1".equals(card.get("CHK_STS"))) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("ACC_NO", card.get("ACC_NO"));
                if (verified) {
                    row.put("BNK_NM", bank(card.get("ACC_NO")));
                    row.put("CRD_NM", card.get("CFT_NM"));
                } else {
                    for (String key : new String[] {"CHK_STS", "CFT_NM", "ID_CARD", "MOB_NO", "RMK"}) {
                        row.put(key, card.get(key));
                    }
                }
                rec.add(row);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }

    private Map<String, String> card(Store.Account account, String accountNo) {
        for (Map<String, String> card : store.quickPayCards) {
            if (card.get("MERC_ID").equals(account.merchantId) && card.get("ACC_NO").equals(accountNo)) {
                return card;
            }
        }
        return null;
    }

    /** The issuer by the card's first digits, as far as this stand-in knows them. */
    private static String bank(String accountNo) {
        String[][] bins = {{"622202", "中国工商银行"}, {"621700", "中国建设银行"}, {"622848", "中国农业银行"},
                {"621483", "招商银行"}};
        for (String[] bin : bins) {
            if (accountNo.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "银联卡";
    }
}
