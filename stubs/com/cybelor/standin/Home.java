/*
 * Part of the merchant server stand-in: what the home screen asks for. Account state (M112: the
 * balance of the merchant's withdrawable sales, its settlement state), merchant data (M162), the
 * partner authorisation page (M220), banner pictures (M171), the version check (M107), notices
 * (M210, oldest first: the app shows them reversed) and the goods list (M260), answered from
 * Home.Data where not from the merchant's own records.
 */
package com.cybelor.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Home {
    static final String TOKEN_TIMEOUT = "MCA16816";

    /** What the home screen is shown; tests may set it (Store.home). */
    public static class Data {
        /** Fee rates: FEE_NM FEE_RAT MAX_FEE_AMT. */
        public final List<Map<String, String>> fees = new ArrayList<Map<String, String>>();
        /** When set, M112 refuses with this text and the code the app's HttpCode.MCA10005 holds, MCA16816 (location needed for trading). */
        public String locationRequired;
        public String partnerUrl = "http://partner.example/mobile";
        /** Banner pictures: IMG_SRC (a URL from MerchantServer.offer) IMG_TIPS IMG_LNK. */
        public final List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
        /** Latest version as the app numbers it ("A" + versionName without dots), its update flag (01 ask, 02 forced) and URL (none: a package the stand-in serves). */
        public String version = "A10";
        public String updateFlag = "01";
        public String apkUrl = "";
        /** Notices: ADD_DT (yyyy-MM-dd) PNT_NM PNT_ADS (a 10-character folder, then the page the app opens on its notice site). */
        public final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
        {
            Map<String, String> welcome = new LinkedHashMap<String, String>();
            welcome.put("ADD_DT", "2026-12-01");
            welcome.put("PNT_NM", "欢迎使用");
            welcome.put("PNT_ADS", "../notice/welcome.html");
            notices.add(welcome);
        }
        /** Goods: GOODS_NM DESCRIBE PRE_PRICE PRICE DETAIL IMG_URL, and their detail picture URLs. */
        public final List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
        public final Map<String, List<String>> goodsPictures = new LinkedHashMap<String, List<String>>();
    }

    private final Store store;
    private MerchantServer server;

    Home(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        this.server = server;
        server.register("M112", this::account);
        server.register("M162", this::merchant);
        server.register("M220", this::partner);
        server.register("M171", this::pictures);
        server.register("M107", this::version);
        server.register("M210", this::notices);
        server.register("M260", this::goods);
    }

    private Store.Account signedIn(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = store.accountByToken(request.get("TOKEN_ID"));
        if (account == null) {
            throw new MerchantServer.Refusal(TOKEN_TIMEOUT, "登录超时，请重新登录");
        }
        return account;
    }

    private Map<String, Object> account(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = signedIn(request);
        synchronized (store) {
            if (store.home.locationRequired != null) {
                throw new MerchantServer.Refusal(TOKEN_TIMEOUT, store.home.locationRequired);
            }
            BigDecimal balance = BigDecimal.ZERO;
            for (Map<String, String> trade : Trades.trades(store, account.merchantId, "", "")) {
                if (Withdrawals.withdrawable(trade)) {
                    balance = balance.add(Trades.money(trade, "AMOUNT")).subtract(Trades.money(trade, "FEE"));
                }
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("ACCOUNTBALANCE", Trades.text(balance));
            reply.put("STLTYP", account.settleState);
            reply.put("FEELIST", new ArrayList<Map<String, String>>(store.home.fees));
            return reply;
        }
    }

    private Map<String, Object> merchant(MerchantServer.Request request) throws MerchantServer.Refusal {
        Store.Account account = signedIn(request);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            reply.put("MERC_ID", account.merchantId);
            reply.put("MERC_ABBR", account.merchantName);
            reply.put("REC", Accounts.functions(store, account));
        }
        reply.put("AGT_REC_CD", "");
        return reply;
    }

    private Map<String, Object> partner(MerchantServer.Request request) throws MerchantServer.Refusal {
        signedIn(request);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            reply.put("XRD_URL", store.home.partnerUrl);
        }
        return reply;
    }

    private Map<String, Object> pictures(MerchantServer.Request request) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            reply.put("IMGLIST", new ArrayList<Map<String, String>>(store.home.pictures));
        }
        return reply;
    }

    private Map<String, Object> version(MerchantServer.Request request) throws MerchantServer.Refusal {
        signedIn(request);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            reply.put("VER_NO", store.home.version);
            reply.put("UPD_FLG", store.home.updateFlag);
            reply.put("APP_URL", store.home.apkUrl.isEmpty()
                    ? server.offer("mpos-" + store.home.version + ".apk", new byte[4096]) : store.home.apkUrl);
        }
        return reply;
    }

    private Map<String, Object> notices(MerchantServer.Request request) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            List<Map<String, String>> rec = new ArrayList<Map<String, String>>(store.home.notices);
            rec.sort((a, b) -> a.get("ADD_DT").compareTo(b.get("ADD_DT")));
            reply.put("REC", rec);
        }
        return reply;
    }

    private Map<String, Object> goods(MerchantServer.Request request) {
        List<Map<String, Object>> rec = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Map<String, String> item : store.home.goods) {
                Map<String, Object> entry = new LinkedHashMap<String, Object>(item);
                List<Map<String, String>> urls = new ArrayList<Map<String, String>>();
                List<String> pictures = store.home.goodsPictures.get(item.get("GOODS_NM"));
                for (String url : pictures == null ? new ArrayList<String>() : pictures) {
                    Map<String, String> one = new LinkedHashMap<String, String>();
                    one.put("IMG_URL", url);
                    urls.add(one);
                }
                Map<String, Object> detail = new LinkedHashMap<String, Object>();
                detail.put("IMG_URL", urls);
                entry.put("IMG_URL_DETAIL", detail);
                rec.add(entry);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }
}
