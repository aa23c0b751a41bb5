/*
 * Stand-in for the PAX card reader: speaks its link protocol (BaiFuTong framing: sync, numbered
 * frames with LRC, ACK/NAK) and its command set (APDUs 7E INS P1 P2 Lc data Le, replies of
 * "key=value|..." text and a status word) over a pair of streams, e.g. the ones Robolectric's
 * BluetoothSocket shadow gives. It holds the terminal master key, loads the working keys it is
 * sent, reports its device information, computes MACs and PIN blocks, holds the test card, and
 * takes a firmware image, reporting the version it names from then on.
 */
package com.cybelor.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaxTerminal {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int FRAME_SIZE = 512;

    private final Store store;
    public String serialNumber = "PAX0000000001";
    public String userSoftVer = "V1.0.0";
    /** "S" the card is swiped, "I" it is inserted (IC). */
    public String cardMode = "S";
    /** The PIN the cardholder keys in; null keys in the card's own. */
    public String enteredPin;
    /** Switched off as the app's Bluetooth link opens: the link drops and nothing answers. */
    public boolean switchedOff;
    public final List<String> publicKeys = new ArrayList<String>();
    public final List<String> aids = new ArrayList<String>();
    byte[] pinKey;
    byte[] macKey;
    byte[] trackKey;
    private String dateTime;


    public PaxTerminal(Store store) {
        this.store = store;
    }

    /** Serves the app's link on a thread of its own until the streams close. */
    public Thread attach(InputStream fromApp, OutputStream toApp) {
        Link link = new Link(fromApp, toApp);
        Thread t = new Thread(link::serve, "pax-terminal-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public boolean hasWorkingKeys() {
        return pinKey != null && macKey != null && trackKey != null;
    }

    /** One Bluetooth connection: its streams and package number. */
    private class Link {
        private final InputStream in;
        private final OutputStream out;
        private int page;

        Link(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        private void serve() {
            ByteArrayOutputStream apdu = new ByteArrayOutputStream();
            try {
                if (switchedOff) {
                    in.close();
                    out.close();
                    return;
                }
                while (true) {
                    byte[][] frame = readFrame();
                    int framePage = u16(frame[0], 2);
                    int frameNo = u16(frame[0], 4);
                    if (framePage == 1 && frameNo == 1 && frame[1].length == 0) {
                        // sync request: answer with the package and frame sizes
                        byte[] sizes = new byte[8];
                        put32(sizes, 0, 8192);
                        put32(sizes, 4, FRAME_SIZE);
                        writeFrame(1, 1, sizes, true);
                    } else if (framePage >= 1000) {
                        page = framePage;
                        writeFrame(0, frameNo, new byte[] { 0x06 }, true);
                        apdu.write(frame[1]);
                        if (frame[2][1] == 0x03) {
                            byte[] request = apdu.toByteArray();
                            apdu.reset();
                            for (byte[] reply : answer(request)) {
                                sendPackage(page++, reply);
                            }
                        }
                    }
                }
            } catch (IOException end) {
                // the app closed the link
            }
        }

        private void sendPackage(int pkg, byte[] data) throws IOException {
            int frames = Math.max(1, (data.length + FRAME_SIZE - 1) / FRAME_SIZE);
            for (int i = 0; i < frames; i++) {
                int from = i * FRAME_SIZE;
                byte[] part = java.util.Arrays.copyOfRange(data, from, Math.min(data.length, from + FRAME_SIZE));
                do {
                    writeFrame(pkg, i + 1, part, i == frames - 1);
                } while (readFrame()[1][0] != 0x06);
            }
        }

        private byte[][] readFrame() throws IOException {
            byte[] header = new byte[8];
            do {
                header[0] = readByte();
            } while (header[0] != 0x02);
            byte[] rest = new byte[7];
            readFully(rest);
            System.arraycopy(rest, 0, header, 1, 7);
            byte[] body = new byte[u16(header, 6)];
            readFully(body);
            byte[] trailer = new byte[2];
            readFully(trailer);
            return new byte[][] { header, body, trailer };
        }

        private byte readByte() throws IOException {
            byte[] b = new byte[1];
            readFully(b);
            return b[0];
        }

        /** Robolectric's pipes report a writer thread that has ended; such a pause is waited out. */
        private void readFully(byte[] b) throws IOException {
            int off = 0;
            while (off < b.length) {
                int n;
                try {
                    n = in.read(b, off, b.length - off);
                } catch (IOException e) {
                    if (!String.valueOf(e.getMessage()).contains("dead") && !String.valueOf(e.getMessage()).contains("broken")) {
                        throw e;
                    }
                    sleep();
                    continue;
                }
                if (n < 0) {
                    throw new IOException("closed");
                }
                off += n;
            }
        }

        private void sleep() throws IOException {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        private void writeFrame(int pkg, int frameNo, byte[] body, boolean last) throws IOException {
            byte[] f = new byte[body.length + 10];
            f[0] = 0x02;
            f[1] = 0x01;
            f[2] = (byte) (pkg >> 8);
            f[3] = (byte) pkg;
            f[4] = (byte) (frameNo >> 8);
            f[5] = (byte) frameNo;
            f[6] = (byte) (body.length >> 8);
            f[7] = (byte) body.length;
            System.arraycopy(body, 0, f, 8, body.length);
            byte lrc = 0;
            for (int i = 0; i < body.length + 8; i++) {
                lrc ^= f[i];
            }
            f[body.length + 8] = lrc;
            f[body.length + 9] = last ? (byte) 0x03 : (byte) 0x17;
            out.write(f);
            out.flush();
        }
    }

    /** The reply package(s) to one APDU: data then status word. */
    List<byte[]> answer(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int lc = apdu.length > 6 ? u16(apdu, 4) : 0;
        byte[] data = java.util.Arrays.copyOfRange(apdu, 6, 6 + lc);
        Map<String, String> req = parse(new String(data, GBK));
        List<byte[]> replies = new ArrayList<byte[]>();
        Store.Card card = store.card;
        switch (ins) {
        case 0x11:
            replies.add(ok("bootSoftVer=V1.0|clientSN=" + serialNumber + "|ctrlSoftVer=V1.0|deviceSN=" + serialNumber
                    + "|emvParamVersion=" + store.icParaVersion + "|filesysSoftVer=V1.0|hardwareSN=" + serialNumber
                    + "|hardwareVer=V1.0|pinpadSN=" + serialNumber + "|productModel=D180|productType=MPOS|publicKeyVersion="
                    + store.icKeyVersion + "|userSoftVer=" + userSoftVer));
            break;
        case 0x84:
            byte[] block = Crypto.hex(req.get("keyData"));
            byte[] key = Crypto.tdes(Crypto.hex(store.terminalMasterKey), java.util.Arrays.copyOf(block, 16), false);
            if (block.length < 19 || !Crypto.hex(Crypto.checkValue(key)).equals(Crypto.hex(java.util.Arrays.copyOfRange(block, 16, 19)))) {
                replies.add(status(0x6A80));
                break;
            }
            if ("TPK".equals(req.get("keyType"))) {
                pinKey = key;
            } else if ("TAK".equals(req.get("keyType"))) {
                macKey = key;
            } else {
                trackKey = key;
            }
            replies.add(ok(""));
            break;
        case 0x85:
            dateTime = req.get("dateTime");
            replies.add(ok(""));
            break;
        case 0x8C:
            replies.add(ok("dateTime=" + (dateTime != null ? dateTime : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))));
            break;
        case 0x8A:
            if (macKey == null) {
                replies.add(status(0x6985));
                break;
            }
            replies.add(ok("mac=" + Crypto.hex(Crypto.mac(macKey, Crypto.hex(req.get("data"))))));
            break;
        case 0x80:
            publicKeys.add(req.get("pubKey"));
            replies.add(ok(""));
            break;
        case 0x81:
            publicKeys.clear();
            replies.add(ok(""));
            break;
        case 0x82:
            aids.add(req.get("aid"));
            replies.add(ok(""));
            break;
        case 0x83:
            aids.clear();
            replies.add(ok(""));
            break;
        case 0x86:
            replies.add(ok("cardType=" + cardMode));
            break;
        case 0x8D:
            replies.add(ok("pan=" + card.pan));
            break;
        case 0x8E:
            replies.add(ok("cipherTrack2=" + card.track2() + "|cipherTrack3=" + card.track3() + "|expiry=" + card.expiry));
            break;
        case 0x87:
            String pan = req.get("cardNo") != null ? req.get("cardNo") : card.pan;
            replies.add(ok("pinblock=" + pinBlock(pan)));
            break;
        case 0x8F:
            replies.add(ok("type=C|cvm=ONPIN|pan=" + card.pan + "|panSerial=" + card.panSerial + "|expireData=" + card.expiry
                    + "31|track2=" + card.track2()));
            replies.add(ok("type=R|result=ONLINE|iccData=" + iccData(req.get("authAmt")) + "|onlinePin=" + pinBlock(card.pan)));
            break;
        case 0x61:
            replies.add(firmware(p1, data));
            break;
        default:
            // display, clear screen, cancel, online processing, PBOC finish
            replies.add(ok(""));
        }
        return replies;
    }

    private int firmwareSize;
    private final ByteArrayOutputStream firmwareImage = new ByteArrayOutputStream();

    /**
     * A firmware download step: P1 0 opens it with the image's length, 1 and 2 carry its pieces
     * (2 the last). The reply asks for the next piece (at most 4096 bytes) and tells how many bytes
     * are held; once the last piece is in, the image's first line "userSoftVer=..." becomes the
     * version the reader reports.
     */
    private byte[] firmware(int p1, byte[] data) {
        if (p1 == 0) {
            firmwareSize = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
            firmwareImage.reset();
        } else {
            firmwareImage.write(data, 0, data.length);
        }
        if (p1 == 2) {
            String head = new String(firmwareImage.toByteArray(), GBK).split("\n")[0];
            if (head.startsWith("userSoftVer=")) {
                userSoftVer = head.substring("userSoftVer=".length());
            }
        }
        int next = Math.min(4096, firmwareSize - firmwareImage.size());
        byte[] r = new byte[8];
        r[0] = (byte) (next >> 8);
        r[1] = (byte) next;
        put32(r, 2, firmwareImage.size());
        r[6] = (byte) 0x90;
        return r;
    }

    private String pinBlock(String pan) {
        return Crypto.hex(Crypto.pinBlock(pinKey, enteredPin != null ? enteredPin : store.card.pin, pan));
    }

    /** Field 55 of an online request: the cryptogram and the terminal data it covers. */
    public static String iccData(String amount) {
        String amt = String.format("%12s", amount == null ? "" : amount).replace(' ', '0');
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        return Gateway.tlv("9F26", "1A2B3C4D5E6F7081") + Gateway.tlv("9F27", "80") + Gateway.tlv("9F10", "07010103A0A000010A010000000000")
                + Gateway.tlv("9F37", "12345678") + Gateway.tlv("9F36", "0001") + Gateway.tlv("95", "0000000000")
                + Gateway.tlv("9A", date) + Gateway.tlv("9C", "00") + Gateway.tlv("9F02", amt) + Gateway.tlv("5F2A", "0156")
                + Gateway.tlv("82", "7C00") + Gateway.tlv("9F1A", "0156") + Gateway.tlv("9F03", "000000000000")
                + Gateway.tlv("9F33", "E0E1C8") + Gateway.tlv("9F34", "420300") + Gateway.tlv("84", "A000000333010101");
    }

    private static byte[] ok(String text) {
        byte[] body = text.getBytes(GBK);
        byte[] r = java.util.Arrays.copyOf(body, body.length + 2);
        r[body.length] = (byte) 0x90;
        return r;
    }

    private static byte[] status(int sw) {
        return new byte[] { (byte) (sw >> 8), (byte) sw };
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String item : text.split("\\|")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                m.put(item.substring(0, eq), item.substring(eq + 1));
            }
        }
        return m;
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }
}
