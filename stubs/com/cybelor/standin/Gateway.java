/*
 * Stand-in for the payment gateway: ISO 8583 over TCP on 127.0.0.1, each message framed by a
 * 2-byte length, in the app's own "pos" layout (com.allaria.mpos.http.iso8583). It signs card
 * readers in (batch number, date and time, working keys enciphered under the terminal master key),
 * serves the IC public keys and IC parameters from a small table, and answers sales, voids and
 * balance queries after checking the MAC and the PIN block against the card it holds; every sale
 * and void goes into Store.trades, and an e-signature record (0920) links the sale to its uploaded
 * signature image.
 */
package com.cybelor.standin;

import com.allaria.mpos.http.iso8583.Iso8583Composer;
import com.allaria.mpos.http.iso8583.Iso8583Parser;
import com.allaria.mpos.http.iso8583.utils.J8583Util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Gateway {
    /** CA public keys: RID, index, expiry (DF05) and the rest of the key's TLVs. */
    static final String[][] PUBLIC_KEYS = {
        { "A000000333", "01", "20301231", "DF060101DF070101DF0281" + "80" + repeat("C3", 128) + "DF040103DF0314" + repeat("5A", 20) },
        { "A000000333", "02", "20301231", "DF060101DF070101DF0281" + "90" + repeat("D4", 144) + "DF040103DF0314" + repeat("6B", 20) },
    };
    /** IC application parameters: AID and the rest of its TLVs. */
    static final String[][] AIDS = {
        { "A0000003330101", "DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000" },
        { "A000000333010102", "DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000" },
    };

    private final Store store;
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private int nextReference = 1;

    Gateway(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "gateway-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "gateway-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length;
                try {
                    length = in.readUnsignedShort();
                } catch (EOFException end) {
                    return;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                out.write(J8583Util.getLength(answer(body)));
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply to one message body (TPDU onwards). */
    byte[] answer(byte[] body) throws Exception {
        Map<String, String> req = Iso8583Parser.parse("pos", body, true);
        Map<String, String> rep = new HashMap<String, String>();
        rep.put("TPDU", req.get("TPDU"));
        rep.put("HEAD", req.get("HEAD"));
        copy(req, rep, "CSEQ_NO", "TRM_NO", "MERC_CD", "RESE_PRI_60", "PRO_COD", "TTXN_AMT", "PAN");
        String mti = req.get("MSG_ID");
        String mode = field60Code(req.get("RESE_PRI_60"));
        synchronized (store) {
            if ("0800".equals(mti) && "004".equals(mode)) {
                return signIn(req, rep);
            }
            Store.Terminal terminal = store.terminalByNo(req.get("TRM_NO"));
            if (terminal == null) {
                return refuse(rep, "0810", "97", "终端未登记");
            }
            if ("0820".equals(mti) || "0800".equals(mti)) {
                rep.put("CPSCOD", "00");
                rep.put("RESE_PRI_62", download(mode, req.get("RESE_PRI_62")));
                terminal.icKeysLoaded |= "371".equals(mode);
                return compose(mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + "0", "39|41|42|60|62", rep, null);
            }
            if ("0200".equals(mti)) {
                return financial(terminal, body, req, rep);
            }
            if ("0920".equals(mti)) {
                return signature(terminal, body, req, rep);
            }
            return refuse(rep, "0810", "12", "无效交易");
        }
    }

    private byte[] signIn(Map<String, String> req, Map<String, String> rep) {
        String f46 = req.get("F46");
        String sn = f46 != null && f46.startsWith("001") ? f46.substring(3).split("\\|")[0] : "";
        Store.Terminal t = store.terminal(sn);
        if (t.refuseCode != null) {
            return refuse(rep, "0810", t.refuseCode, t.refuseText);
        }
        if (req.get("MERC_CD") != null && req.get("MERC_CD").trim().length() > 0) {
            t.merchantCode = req.get("MERC_CD").trim();
        }
        t.pinKey = newKey();
        t.macKey = newKey();
        t.trackKey = newKey();
        byte[] master = Crypto.hex(store.terminalMasterKey);
        StringBuilder keys = new StringBuilder();
        for (byte[] key : new byte[][] { t.pinKey, t.macKey, t.trackKey }) {
            keys.append(Crypto.hex(Crypto.tdes(master, key, true))).append(Crypto.hex(Crypto.checkValue(key)));
        }
        Date now = new Date();
        rep.put("CPSCOD", "00");
        rep.put("TRM_NO", t.terminalNo);
        rep.put("MERC_CD", t.merchantCode);
        rep.put("CTXN_TM", new SimpleDateFormat("HHmmss").format(now));
        rep.put("CTXN_DT", new SimpleDateFormat("MMdd").format(now));
        rep.put("RESE_PRI_60", "00" + t.batchNo + "0040" + store.icParaVersion + (t.icKeysLoaded ? "0" : store.icKeyVersion));
        rep.put("RESE_PRI_62", keys.toString());
        return compose("0810", "11|12|13|39|41|42|60|62", rep, null);
    }

    /** Field 62 of an IC key or parameter download step: a status "31" and the entries asked for. */
    private String download(String mode, String f62) {
        StringBuilder sb = new StringBuilder("31");
        if ("372".equals(mode)) {
            int from = Integer.parseInt(new String(Crypto.hex(f62))) - 100;
            for (int i = from; i < PUBLIC_KEYS.length; i++) {
                sb.append(keyIndex(PUBLIC_KEYS[i]));
            }
        } else if ("370".equals(mode)) {
            for (String[] key : PUBLIC_KEYS) {
                if (f62.startsWith("9F0605" + key[0] + "9F2201" + key[1])) {
                    sb.append(keyIndex(key)).append(key[3]);
                }
            }
        } else if ("382".equals(mode)) {
            int from = Integer.parseInt(new String(Crypto.hex(f62))) - 100;
            for (int i = from; i < AIDS.length; i++) {
                sb.append(tlv("9F06", AIDS[i][0]));
            }
        } else if ("380".equals(mode)) {
            for (String[] aid : AIDS) {
                if (f62.equals(tlv("9F06", aid[0]))) {
                    sb.append(tlv("9F06", aid[0])).append(aid[1]);
                }
            }
        }
        return sb.toString();
    }

    private static String keyIndex(String[] key) {
        return "9F0605" + key[0] + "9F2201" + key[1] + tlv("DF05", key[2]);
    }

    private byte[] financial(Store.Terminal t, byte[] body, Map<String, String> req, Map<String, String> rep) {
        String must = "2|3|4|11|12|13|14|15|25|37|38|39|41|42|44|49|54|55|56|60|64";
        String pro = req.get("PRO_COD");
        byte[] mac = Crypto.mac(t.macKey, Arrays.copyOfRange(body, 11, body.length - 8));
        if (!Crypto.hex(mac).equals(req.get("MAC"))) {
            return refuse(rep, "0210", "A0", "MAC校验错");
        }
        Store.Card card = store.card;
        if (!card.pan.equals(req.get("PAN"))) {
            return refuse(rep, "0210", "14", "无效卡号");
        }
        String pinData = req.get("PIN_DATA");
        if (pinData != null && !pinData.equals(Crypto.hex(Crypto.pinBlock(t.pinKey, card.pin, card.pan)))) {
            return refuse(rep, "0210", "55", "密码错误");
        }
        Date now = new Date();
        rep.put("CTXN_TM", new SimpleDateFormat("HHmmss").format(now));
        rep.put("CTXN_DT", new SimpleDateFormat("MMdd").format(now));
        rep.put("STL_DAT", new SimpleDateFormat("MMdd").format(now));
        rep.put("EXP_DT", card.expiry);
        rep.put("ADD_DATA", card.issuer);
        rep.put("CCY", "156");
        copy(req, rep, "IC_DAT");
        long amount = req.get("TTXN_AMT") == null ? 0 : Long.parseLong(req.get("TTXN_AMT"));
        if ("310000".equals(pro)) {
            rep.put("BAL_AMT", "1002156C" + String.format("%012d", card.balance));
        } else if ("000000".equals(pro)) {
            if (amount > card.balance) {
                return refuse(rep, "0210", "51", "余额不足");
            }
            card.balance -= amount;
            record(t, req, rep, "SALE");
        } else if ("200000".equals(pro)) {
            Map<String, String> original = null;
            for (Map<String, String> trade : store.trades) {
                if ("SALE".equals(trade.get("TYPE")) && trade.get("RET_RE_NO").equals(req.get("RET_RE_NO"))
                        && "00".equals(trade.get("STATUS"))) {
                    original = trade;
                }
            }
            if (original == null) {
                return refuse(rep, "0210", "25", "原交易不存在");
            }
            original.put("STATUS", "VOIDED");
            card.balance += Long.parseLong(original.get("TTXN_AMT"));
            record(t, req, rep, "VOID");
        } else {
            return refuse(rep, "0210", "12", "无效交易");
        }
        rep.put("CPSCOD", "00");
        return compose("0210", must, rep, t.macKey);
    }

    /** An e-signature record (0920): the sale it names gets the signature image uploaded under field 62's file name. */
    private byte[] signature(Store.Terminal t, byte[] body, Map<String, String> req, Map<String, String> rep) {
        byte[] mac = Crypto.mac(t.macKey, Arrays.copyOfRange(body, 11, body.length - 8));
        if (!Crypto.hex(mac).equals(req.get("MAC"))) {
            return refuse(rep, "0930", "A0", "MAC校验错");
        }
        String fileName = new String(Crypto.hex(req.get("RESE_PRI_62")));
        for (Map<String, String> trade : store.trades) {
            if (trade.get("RET_RE_NO").equals(req.get("RET_RE_NO"))) {
                trade.put("TXN_SIG_IMG", store.signatures.get(fileName));
                rep.put("CPSCOD", "00");
                return compose("0930", "11|39|41|42|60", rep, null);
            }
        }
        return refuse(rep, "0930", "25", "原交易不存在");
    }

    private void record(Store.Terminal t, Map<String, String> req, Map<String, String> rep, String type) {
        rep.put("RET_RE_NO", String.format("%012d", nextReference++));
        rep.put("AUT_CD", String.format("%06d", random.nextInt(1000000)));
        Map<String, String> trade = new LinkedHashMap<String, String>();
        trade.put("TYPE", type);
        trade.put("STATUS", "00");
        trade.put("PAN", req.get("PAN"));
        trade.put("TTXN_AMT", req.get("TTXN_AMT"));
        trade.put("RET_RE_NO", rep.get("RET_RE_NO"));
        trade.put("AUT_CD", rep.get("AUT_CD"));
        trade.put("CSEQ_NO", req.get("CSEQ_NO"));
        trade.put("BATCH_NO", req.get("RESE_PRI_60") == null ? t.batchNo : req.get("RESE_PRI_60").substring(2, 8));
        trade.put("TRM_NO", t.terminalNo);
        trade.put("MERC_CD", t.merchantCode);
        trade.put("TXN_DT", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        trade.put("TXN_TM", rep.get("CTXN_TM"));
        trade.put("ORI_MES", req.get("ORI_MES"));
        store.trades.add(trade);
    }

    private byte[] refuse(Map<String, String> rep, String mti, String code, String text) {
        rep.put("CPSCOD", code);
        rep.put("F56", text);
        return compose(mti, "3|4|11|39|41|42|56|60", rep, null);
    }

    /** The reply's bytes; with a MAC key, field 64 computed over them as the app's MessageUtil does. */
    private static byte[] compose(String mti, String fields, Map<String, String> rep, byte[] macKey) {
        Iso8583Composer composer = new Iso8583Composer();
        if (macKey != null) {
            rep.put("MAC", Crypto.hex(Crypto.mac(macKey, composer.compose(fields, "", mti, rep, "pos", false))));
        }
        return composer.compose(fields, "", mti, rep, "pos", true);
    }

    private byte[] newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    private static String field60Code(String f60) {
        return f60 != null && f60.length() >= 11 ? f60.substring(8, 11) : "";
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... names) {
        for (String name : names) {
            if (from.get(name) != null) {
                to.put(name, from.get(name));
            }
        }
    }

    static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
