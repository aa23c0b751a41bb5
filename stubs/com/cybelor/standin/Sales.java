/*
 * Part of the merchant server stand-in: what the card sale screens ask of it besides the gateway:
 * the server's date and time for the receipt (M240) and the upload of the signed receipt image
 * (M130), kept in Store.signatures and served by GET.
 */
package com.cybelor.standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

class Sales {
    private final Store store;
    private MerchantServer server;

    Sales(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        this.server = server;
        server.register("M240", this::time);
        server.register("M130", this::upload);
    }

    private Map<String, Object> time(MerchantServer.Request request) throws MerchantServer.Refusal {
        Trades.account(store, request);
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("SYS_DT", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        reply.put("SYS_WEEK", String.valueOf(now.getDayOfWeek().getValue()));
        return reply;
    }

    private Map<String, Object> upload(MerchantServer.Request request) throws MerchantServer.Refusal {
        Trades.account(store, request);
        if (request.files.isEmpty()) {
            throw new MerchantServer.Refusal("MCA00001", "签名图片为空");
        }
        String name = request.get("FIL_NM");
        String url = server.offer("sign/" + name, request.files.values().iterator().next());
        synchronized (store) {
            store.signatures.put(name, url);
        }
        return new LinkedHashMap<String, Object>();
    }
}
