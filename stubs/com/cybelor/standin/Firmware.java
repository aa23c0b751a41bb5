/*
 * Part of the merchant server stand-in: the card reader's firmware check (M161). It answers with
 * the latest version, whether updating is forced, and the image's URL (served by
 * MerchantServer.offer) when the reader's version is older.
 */
package com.cybelor.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Firmware {
    /** The latest firmware (Store.firmware); tests may set it. */
    public static class Data {
        public String version = "V1.0.1";
        /** 01 the reader's owner is asked, 02 the update is forced. */
        public String updateFlag = "01";
        public byte[] image = image(version, 10000);
    }

    /** A firmware image for the reader stand-ins: a first line "userSoftVer=..." naming the version it installs, then filler. */
    public static byte[] image(String version, int size) {
        byte[] head = ("userSoftVer=" + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = Arrays.copyOf(head, Math.max(size, head.length));
        Arrays.fill(image, head.length, image.length, (byte) 0x5A);
        return image;
    }

    private final Store store;
    private MerchantServer server;

    Firmware(Store store) {
        this.store = store;
    }

    void register(MerchantServer server) {
        this.server = server;
        server.register("M161", this::check);
    }

    private Map<String, Object> check(MerchantServer.Request request) throws MerchantServer.Refusal {
        if (store.accountByToken(request.get("TOKEN_ID")) == null) {
            throw new MerchantServer.Refusal(Home.TOKEN_TIMEOUT, "登录超时，请重新登录");
        }
        Data latest = store.firmware;
        String have = request.get("VER_NO").replaceAll("[^0-9]", "");
        String offer = latest.version.replaceAll("[^0-9]", "");
        int length = Math.max(have.length(), offer.length());
        boolean newer = pad(offer, length).compareTo(pad(have, length)) > 0;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("UPD_FLG", newer ? latest.updateFlag : "01");
        reply.put("VER_NO", latest.version);
        reply.put("PGM_LC", newer ? server.offer("firmware-" + latest.version + ".bin", latest.image) : "");
        return reply;
    }

    private static String pad(String digits, int length) {
        return String.format("%" + length + "s", digits).replace(' ', '0');
    }
}
