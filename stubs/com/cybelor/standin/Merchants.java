/*
 * Part of the merchant server stand-in: opening a merchant (rate model, referral code, blacklist,
 * photo uploads, application and re-submission), its details, refusal and changes, its settlement
 * bank cards, and the bank / city / branch table the app's pickers query.
 */
package com.cybelor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Merchants {
    /** Application states: in review, refused (with a reason), open. */
    static final String IN_REVIEW = "1", REFUSED = "3", OPEN = "0";

    /** What the merchant server keeps about merchants. */
    public static class Data {
        /** Merchants by merchant id: the fields the application sent, plus STATE and ATH_DAT. */
        public final Map<String, Map<String, String>> merchants = new LinkedHashMap<String, Map<String, String>>();
        /** Uploaded photos by file name. */
        public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
        /** Change requests (M151/M153) received, in order. */
        public final List<Map<String, String>> changes = new ArrayList<Map<String, String>>();
        public String rateModel = "14";
        /** Referral codes: code -> {agent merchant id, agent name}. */
        public final Map<String, String[]> agents = new LinkedHashMap<String, String[]>();
        /** ID numbers on the blacklist. */
        public final List<String> blacklist = new ArrayList<String>();
        /** Banks {code, name}; cities by province code {code, name}; branches {bank, city, number, name}. */
        public final List<String[]> banks = new ArrayList<String[]>();
        public final Map<String, List<String[]>> cities = new LinkedHashMap<String, List<String[]>>();
        public final List<String[]> branches = new ArrayList<String[]>();
        private int nextId = 1;

        public Data() {
            agents.put("A0001", new String[] {"898100000000001", "信托付代理"});
            banks.add(new String[] {"0102", "中国工商银行"});
            banks.add(new String[] {"0105", "中国建设银行"});
            banks.add(new String[] {"0103", "中国农业银行"});
            banks.add(new String[] {"0308", "招商银行"});
            cities.put("1001", list(new String[] {"110100", "北京市"}));
            cities.put("2901", list(new String[] {"310100", "上海市"}));
            cities.put("5800", list(new String[] {"440100", "广州市"}, new String[] {"440300", "深圳市"}));
            branches.add(new String[] {"0102", "110100", "102100000021", "中国工商银行北京西单支行"});
            branches.add(new String[] {"0102", "110100", "102100000030", "中国工商银行北京王府井支行"});
            branches.add(new String[] {"0105", "110100", "105100000017", "中国建设银行北京西城支行"});
            branches.add(new String[] {"0308", "440300", "308584000013", "招商银行深圳分行营业部"});
        }

        synchronized String newMerchantId() {
            return String.format("8981000%08d", nextId++);
        }

        private static List<String[]> list(String[]... rows) {
            List<String[]> list = new ArrayList<String[]>();
            for (String[] row : rows) {
                list.add(row);
            }
            return list;
        }
    }

    /** Fields an application must carry, and the photos among them that must have been uploaded. */
    private static final String[] REQUIRED = {"CRP_NM", "CRP_ID_NO", "MERC_CNM", "MERC_PROV", "MERC_CITY", "BUS_ADDR",
            "WC_LBNK_NO", "OPN_BNK_DESC", "BNK_ACNM", "STL_OAC"};
    private static final String[] PHOTOS = {"CRP_ABOVE_IMG", "CRP_BELOW_IMG", "HAND_ID_IMG", "BCD_ABOVE_IMG", "BCD_BELOW_IMG"};
    private static final String[] KEPT = {"MBL_NO", "MODELNAME", "CRP_NM", "CRP_ID_NO", "MERC_CHK_EMAIL", "CRP_ABOVE_IMG",
            "CRP_BELOW_IMG", "MERC_CNM", "MERC_PROV", "PROV_NM", "MERC_CITY", "CITY_NM", "BUS_ADDR", "MGT_SCP", "REG_ID",
            "BUS_LIC_IMG", "STL_SIGN", "WC_LBNK_NO", "OPN_BNK_DESC", "BNK_ACNM", "STL_OAC", "BCD_ABOVE_IMG",
            "BCD_BELOW_IMG", "AGT_REC_CD", "AGT_MERC_ID", "AGT_MERC_NM", "HAND_ID_IMG", "LEA_CONT_IMG", "TRM_SN"};

    private final Store store;
    private final Data data;

    Merchants(Store store) {
        this.store = store;
        this.data = store.merchants;
    }

    void register(MerchantServer server) {
        server.register("M291", r -> reply("MODELNAME", data.rateModel));
        server.register("M165", this::referral);
        server.register("M144", this::blacklist);
        server.register("M131", this::upload);
        server.register("M142", this::open);
        server.register("M163", this::resubmit);
        server.register("M164", this::latest);
        server.register("M150", this::details);
        server.register("M152", this::refusal);
        server.register("M151", this::change);
        server.register("M153", this::change);
        server.register("M111", this::bankCards);
        server.register("M149", r -> rec(data.banks, "BNK_CD", "BNK_NM"));
        server.register("M143", r -> rec(data.cities.containsKey(r.get("PROV_CD"))
                ? data.cities.get(r.get("PROV_CD")) : new ArrayList<String[]>(), "CITY_CD", "CITY_NM"));
        server.register("M145", this::branches);
    }

    private Map<String, Object> referral(MerchantServer.Request request) throws MerchantServer.Refusal {
        String[] agent = data.agents.get(request.get("AGT_REC_CD"));
        if (agent == null) {
            throw new MerchantServer.Refusal("MCA16501", "推荐码不存在");
        }
        Map<String, Object> reply = reply("AGT_MERC_ID", agent[0]);
        reply.put("AGT_MERC_NM", agent[1]);
        return reply;
    }

    private Map<String, Object> blacklist(MerchantServer.Request request) throws MerchantServer.Refusal {
        if (data.blacklist.contains(request.get("CRP_ID_NO"))) {
            throw new MerchantServer.Refusal("MCA14401", "该法人已被列入黑名单");
        }
        return new LinkedHashMap<String, Object>();
    }

    private Map<String, Object> upload(MerchantServer.Request request) throws MerchantServer.Refusal {
        if (request.files.isEmpty()) {
            throw new MerchantServer.Refusal("MCA13101", "未收到图片");
        }
        synchronized (data) {
            data.uploads.put(request.get("FIL_NM"), request.files.values().iterator().next());
        }
        return new LinkedHashMap<String, Object>();
    }

    private Map<String, Object> open(MerchantServer.Request request) throws MerchantServer.Refusal {
        synchronized (store) {
            Store.Account account = store.accounts.get(request.get("MBL_NO"));
            if (account == null) {
                throw new MerchantServer.Refusal("MCA14201", "该手机号未注册");
            }
            if (account.merchantId.length() > 0) {
                throw new MerchantServer.Refusal("MCA14202", "该账户已开通商户");
            }
            Map<String, String> merchant = application(request);
            account.merchantId = data.newMerchantId();
            account.merchantName = merchant.get("MERC_CNM");
            merchant.put("MERC_ID", account.merchantId);
            merchant.put("JRN_NO", "J" + account.merchantId);
            data.merchants.put(account.merchantId, merchant);
        }
        return new LinkedHashMap<String, Object>();
    }

    private Map<String, Object> resubmit(MerchantServer.Request request) throws MerchantServer.Refusal {
        synchronized (store) {
            Map<String, String> old = merchantOf(request);
            if (!old.get("JRN_NO").equals(request.get("JRN_NO"))) {
                throw new MerchantServer.Refusal("MCA16301", "流水号不符");
            }
            Map<String, String> merchant = application(request);
            merchant.put("MERC_ID", old.get("MERC_ID"));
            merchant.put("JRN_NO", old.get("JRN_NO"));
            data.merchants.put(old.get("MERC_ID"), merchant);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** The application's fields, checked: all required ones present, the photos uploaded. */
    private Map<String, String> application(MerchantServer.Request request) throws MerchantServer.Refusal {
        for (String key : REQUIRED) {
            if (request.get(key).isEmpty()) {
                throw new MerchantServer.Refusal("MCA14203", "缺少" + key);
            }
        }
        for (String key : PHOTOS) {
            if (!data.uploads.containsKey(request.get(key))) {
                throw new MerchantServer.Refusal("MCA14204", "图片未上传: " + key);
            }
        }
        Map<String, String> merchant = new LinkedHashMap<String, String>();
        for (String key : KEPT) {
            merchant.put(key, request.get(key));
        }
        merchant.put("STATE", IN_REVIEW);
        merchant.put("ATH_DAT", "");
        return merchant;
    }

    private Map<String, Object> latest(MerchantServer.Request request) throws MerchantServer.Refusal {
        Map<String, Object> reply = new LinkedHashMap<String, Object>(merchantOf(request));
        return reply;
    }

    /** M150: an empty RETURNCON is what the screens take for success. */
    private Map<String, Object> details(MerchantServer.Request request) throws MerchantServer.Refusal {
        Map<String, String> merchant = merchantOf(request);
        Map<String, Object> reply = new LinkedHashMap<String, Object>(merchant);
        reply.put("REG_ADDR", merchant.get("PROV_NM") + merchant.get("CITY_NM") + merchant.get("BUS_ADDR"));
        reply.put("RETURNCON", "");
        return reply;
    }

    private Map<String, Object> refusal(MerchantServer.Request request) throws MerchantServer.Refusal {
        Map<String, String> merchant = merchantOf(request);
        if (!REFUSED.equals(merchant.get("STATE"))) {
            throw new MerchantServer.Refusal("MCA15201", "商户资料未被拒绝");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>(merchant);
        reply.put("RETURNCON", "");
        return reply;
    }

    /** M151 changes an open merchant's settlement account, M153 re-submits a refused change (JRN_NO). */
    private Map<String, Object> change(MerchantServer.Request request) throws MerchantServer.Refusal {
        synchronized (store) {
            Map<String, String> merchant = merchantOf(request);
            for (String key : new String[] {"WC_LBNK_NO", "OPN_BNK_DESC", "BNK_ACNM", "STL_OAC"}) {
                if (request.get(key).isEmpty()) {
                    throw new MerchantServer.Refusal("MCA15101", "缺少" + key);
                }
            }
            Map<String, String> change = new LinkedHashMap<String, String>(request.params);
            change.put("MERC_ID", merchant.get("MERC_ID"));
            data.changes.add(change);
            for (String key : new String[] {"STL_SIGN", "WC_LBNK_NO", "OPN_BNK_DESC", "BNK_ACNM", "STL_OAC",
                    "BCD_ABOVE_IMG", "BCD_BELOW_IMG", "CRP_ABOVE_IMG", "CRP_BELOW_IMG"}) {
                merchant.put(key, request.get(key));
            }
            merchant.put("STATE", IN_REVIEW);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** M111: the merchant's settlement card (PURPOSE 0: settlement). */
    private Map<String, Object> bankCards(MerchantServer.Request request) throws MerchantServer.Refusal {
        Map<String, String> merchant = merchantOf(request);
        Map<String, String> card = new LinkedHashMap<String, String>();
        for (String key : new String[] {"BNK_ACNM", "STL_OAC", "OPN_BNK_DESC", "STL_SIGN", "WC_LBNK_NO"}) {
            card.put(key, merchant.get(key));
        }
        card.put("PURPOSE", "0");
        List<Map<String, String>> rec = new ArrayList<Map<String, String>>();
        rec.add(card);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("REC", rec);
        return reply;
    }

    private Map<String, Object> branches(MerchantServer.Request request) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] branch : data.branches) {
            if (branch[0].equals(request.get("CORP_ORG")) && branch[1].equals(request.get("CITY_CD"))
                    && branch[3].contains(request.get("KEY_WORD").replace(" ", ""))) {
                found.add(new String[] {branch[2], branch[3]});
            }
        }
        return rec(found, "LBNK_NO", "LBNK_NM");
    }

    /** The merchant of the account the request's token (or MERC_ID) names. */
    private Map<String, String> merchantOf(MerchantServer.Request request) throws MerchantServer.Refusal {
        synchronized (store) {
            Store.Account account = store.accountByToken(request.get("TOKEN_ID"));
            if (account == null) {
                throw new MerchantServer.Refusal(Accounts.TOKEN_TIMEOUT, "登录超时，请重新登录");
            }
            Map<String, String> merchant = data.merchants.get(account.merchantId);
            if (merchant == null) {
                throw new MerchantServer.Refusal("MCA15001", "请先开通商户");
            }
            return merchant;
        }
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put(key, value);
        return reply;
    }

    private static Map<String, Object> rec(List<String[]> rows, String codeKey, String nameKey) {
        List<Map<String, String>> rec = new ArrayList<Map<String, String>>();
        for (String[] row : rows) {
            Map<String, String> entry = new LinkedHashMap<String, String>();
            entry.put(codeKey, row[0]);
            entry.put(nameKey, row[1]);
            rec.add(entry);
        }
        return reply("REC", rec);
    }
}
